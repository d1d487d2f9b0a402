/*
 * A date-bound exception to the weekly schedule: its HolidayRule conditions decide which dates it
 * covers, and its operation says how those dates are handled, from closing the day to reusing a
 * weekday's rule or using its own slots. An optional start time raises the search time, an
 * optional end time rejects slots ending at or after it, and the flags byte limits it to summer
 * time, winter time or both. ParkingSpot reads it through the getters during its search.
 */
package com.seltefen.waterway;

import com.seltefen.util.CalendarUtils;
import java.util.ArrayList;

public class Regulation 
{
    public enum RegulationOperation
    {
        NOOPERATION,
        ASNORMAL,
        ASWEEKDAY,
        ASSPECIFIED
    };
    
    final CalendarUtils.DayOfWeek weekday;   ///< valid if operation == ASWEEKDAY
    ArrayList<HolidayRule> conditions;
    final DayRule rule;
    final boolean hasEndTime;
    final PackedShort endTime;   /// valid if hasEndTime
    final boolean hasStartTime;
    final PackedShort startTime;   /// valid if hasStartTime
    final RegulationOperation operation;               
    final byte flags;                   /// bit 0: winter time, bit 1: summer time.
   
    Regulation(ArrayList<HolidayRule> conditions, RegulationOperation operation, 
            CalendarUtils.DayOfWeek weekday, RegionFlags.WwdMode wwdMode, ArrayList<TimeSlot> slots,
                    boolean hasEndTime, PackedShort endTime, boolean hasStartTime, PackedShort startTime, byte flags)
    {
        this.weekday = weekday;
        this.conditions = new ArrayList();
        this.conditions.addAll(conditions);
        
        // The own slots are wrapped in a DayRule with no weekday bits; ParkingSpot uses it only
        // for ASSPECIFIED.
        this.rule = new DayRule((byte)0, slots);

        this.hasEndTime = hasEndTime;
        this.endTime = endTime;
        this.hasStartTime = hasStartTime;
        this.startTime = startTime;
        this.operation = operation;
        this.flags = flags;
    }
    
    public boolean isActive(boolean summerTime)
    {
        if (summerTime)
        {
            // E.g. flags 0x03 makes the regulation active in both seasons, 0x02 only when
            // summerTime is true, and 0 never.
            return (flags & 0x02) != 0;
        }
        else
        {
            return (flags & 0x01) != 0;
        } 

    }    
    
    public HolidayRule getCondition(int index)                      { return conditions.get(index); }
    public int getConditionCount()                                  { return conditions.size(); }

    public CalendarUtils.DayOfWeek getWeekday()                           { return weekday; }
    public DayRule getRule()                                        { return rule; }
    public boolean hasEndTime()                                     { return hasEndTime; }
    public PackedShort getEndTime()                                 { return endTime; }
    public boolean hasStartTime()                                   { return hasStartTime; }
    public PackedShort getStartTime()                               { return startTime; }
    public RegulationOperation getOperation()                       { return operation; }
}
