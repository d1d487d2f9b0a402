/*
 * A named validity date range with weekly day rules. addRule registers a DayRule for every weekday
 * bit set in its mask, getRuleFor returns the rule for one weekday, and appliesTo tells
 * ParkingSpot whether the period covers a day-and-month date, including ranges that run over the
 * year end.
 */
package com.seltefen.waterway;

import com.seltefen.util.CalendarUtils;
import java.util.ArrayList;

public class RegulationPeriod
{
    private String name;
    private WordPair validity;
    
    /**
     * Indexed by DayOfWeek ordinal; a weekday without a rule stays null, which ParkingSpot treats
     * as closed.
     */
    private DayRule[] rulesByWeekday = new DayRule[7];
    private ArrayList<DayRule> rules = new ArrayList();
    
    private static final Word START_DATE = new Word(1, 1);
    private static final Word END_DATE = new Word(31, 12);
    
    RegulationPeriod(WordPair validity, String name)
    {
        this.name = name;
        this.validity = validity;
    }
    
    DayRule addRule(byte days, ArrayList<TimeSlot> slots)
    {
        DayRule rule = new DayRule(days, slots); 
        rules.add(rule);
        
        // bit i of days marks weekday i
        byte mask = 1;
        // E.g. days 0x05 puts the rule at ordinals 0 and 2; a later rule with an overlapping bit
        // replaces the earlier one in this table, while rules keeps both.
        for (int i = 0; i < 7; i++)
        {
            if ((days & mask) == mask)
                rulesByWeekday[i] = rule;
            mask <<= 1;
        }
        return rule;
    }
    
    public DayRule getRule(int index)
    {
        return rules.get(index);
    }
  
    public int getRuleCount()
    {
        return rules.size();
    }

    
    DayRule getRuleFor(CalendarUtils.DayOfWeek weekday)
    {
        return rulesByWeekday[weekday.ordinal()];
    }
  
    public String getName()    
    {
        return name;
    }
    
    public WordPair getValidity()
    {
        return validity;
    }
    
    boolean appliesTo(Word date)   
    {
        // The range starts at validity's second value and ends at its first, both ends inclusive.
        int _first = validity.getSecond().value;
        int _last = validity.getFirst().value;

        if (_first <= _last)
        {
            // Not crossing year, normal situation
            //   m4    m5                    m6
            //   ||----||----------------------
            //   <-----First       Last------->
            return  !(date.value < validity.second.value || date.value > validity.first.value);
        }
        else
        {
            // Crossing year, somehow still same shema
            //   m4                    m5    m6
            //   <----------------------||----||-->
            //   Last       First------->
            return  (date.value >= validity.second.value && date.value <= END_DATE.value) 
                    || (date.value >= START_DATE.value && date.value <= validity.first.value);
        }
    }
}
