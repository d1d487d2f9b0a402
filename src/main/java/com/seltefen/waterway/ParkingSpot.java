/*
 * Navigation mark carrying weekly regulation periods and date-bound regulations that works out
 * when the current allowed stay ends. findAllowedTime walks forward one calendar day at a time
 * from the given instant. For each day, matchDay first looks for a regulation whose holiday
 * condition hits that date (findRegulation), otherwise takes the last period covering the date
 * (findSchedule), then asks the chosen DayRule for a slot. A PackedShort holding hour and minute
 * is shared through these calls: matchDay raises it to the slot end, and findAllowedTime turns it
 * back into a clock time on the matched day.
 */
package com.seltefen.waterway;

import com.seltefen.util.CalendarUtils;
import com.seltefen.util.Vec3;
import com.seltefen.doc.values.DoubleValue;
import com.seltefen.doc.values.IntValue;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

public class ParkingSpot extends NavigationMark
{
    int selectedIndex = -1;
    
    protected final ArrayList<RegulationPeriod> schedules;
    protected final ArrayList<Regulation> regulations;
    protected final String label;
    ParkingDecision.ControlType controlType;
    
    public ParkingSpot(WaterwayNetwork network, UUID id, int signallingGroup, 
            Obstruction.ObstructionType obstructionType, 
            String label, String title, Vec3 position,
            Fairway fairway, double depth, boolean clearedSea,
            Feature feature,
            String fairwayPartId, 
            String identification, 
            int height,
            String HNRNumber,
            String nationalId,
            String envIssue,
            String description,
            String publicationCode, 
            ParkingDecision.ControlType controlType,
            ArrayList<RegulationPeriod> schedules,
            ArrayList<Regulation> regulations)
    {
        // The flag passed up is true only when there is at least one schedule, the control type is
        // not remote control and the feature's authority is NL_MUNICIPALITY; schedules and feature
        // must be non-null here.
        super(network, id, signallingGroup, obstructionType, label, title, 
                position, fairway, depth, clearedSea, 
                feature, fairwayPartId, identification, height, HNRNumber, nationalId, envIssue,
                schedules.size() > 0 && controlType != ParkingDecision.ControlType.wotRemoteControl && feature.authority == NavigationMark.Authority.NL_MUNICIPALITY,
                description);
        
        // The label field is filled from publicationCode, not from the label argument, and is what
        // getVhfRadioChannel returns.
        this.label = publicationCode;               
        // Both lists are copied into new ArrayLists, so later changes to the caller's lists do not
        // affect the search.
        this.schedules = new ArrayList(schedules);
        this.regulations = new ArrayList(regulations);
        this.controlType = controlType;
    }

    public boolean findAllowedTime(ParkingDecision decision, DoubleValue hdParkingTime, long marker, int maxParkingTime, boolean summerTime)
    {   
        // Clearing first means a false result never leaves fields from an earlier call.
        decision.regulation = null;
        decision.schedule = null;
        decision.dayRule = null;
        decision.timeSlot = null;
        
        hdParkingTime.setValue(0);
        if (schedules.size() == 0 && regulations.size() == 0)
        {
            return false;
        }

        // The calendar uses the default time zone, so hour, minute and day boundaries follow the
        // local clock.
        GregorianCalendar cal = new GregorianCalendar();   
        cal.setTimeInMillis(marker);

        PackedShort time = new PackedShort(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        GregorianCalendar limit = (GregorianCalendar)cal.clone();
        
        // maxParkingTime is capped at 366 days before the two-hour margin is added; e.g. 86400 s
        // gives a limit 93600 s after the marker, so num is 1.
        limit.add(Calendar.SECOND, Math.min(366*86400, maxParkingTime) + 2 * 3600); // 366 days + 2 hours
        
        // Whole days only; the remainder is dropped, but the starting day is always scanned.
        int num = Math.max(1, (int)((limit.getTimeInMillis() - cal.getTimeInMillis()) / (86400 * 1000)));
        
        for (int i = 0; i < num; i++)
        {
            if (matchDay(decision, time, cal, summerTime))
            {
                // time now holds the end of the matched slot; setting hour and minute keeps the
                // marker's seconds and milliseconds, so a marker of 10:15:30 and a slot end of
                // 12:00 that day give 12:00:30, i.e. 6300 seconds.
                cal.set(Calendar.HOUR_OF_DAY, time.high);
                cal.set(Calendar.MINUTE, time.low);
                
                hdParkingTime.setValue((cal.getTime().getTime() - marker) / 1000);
                
                // A match counts as allowed only if that end is within maxParkingTime seconds;
                // otherwise false is returned with hdParkingTime and decision still filled.
                return hdParkingTime.getValue() <= maxParkingTime;
            }
            // Following days are searched from 00:00, since time is reset to 0 after the date
            // moves on by one.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            time.setValue(0);
        }
        return false;
    }

    private boolean matchDay(ParkingDecision decision, PackedShort time, GregorianCalendar cal, boolean  summerTime)
    {
        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1 to fit the month numbering of START_DATE
        // and END_DATE in RegulationPeriod.
        Word date = new Word(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1);

        Regulation regulation = findRegulation(date, year, summerTime);

        DayRule rule;
        RegulationPeriod schedule;

        if (regulation != null)
        {
            switch (regulation.getOperation())
            {
            // NOOPERATION closes the whole day.
            case NOOPERATION:
                return false;

            case ASNORMAL:
            case ASWEEKDAY:
                schedule = findSchedule(date);
                if (schedule == null)
                {
                    return false;
                }
                // ASNORMAL uses the date's own weekday, ASWEEKDAY the regulation's weekday, both
                // looked up in the period covering the date; a weekday without a rule closes the
                // day.
                rule = schedule.getRuleFor(regulation.getOperation() == Regulation.RegulationOperation.ASNORMAL 
                        ? CalendarUtils.dayOfWeek(cal) 
                        : regulation.getWeekday());
                if (rule == null)
                {
                    return false;
                }
                break;

            case ASSPECIFIED:
                // ASSPECIFIED skips the periods and uses the regulation's own slots, so
                // decision.schedule stays null.
                schedule = null;
                rule = regulation.getRule();
                break;

            default:
                return false;
            }
            if (regulation.hasStartTime())
            {
                // A start time can only move the search time later, never earlier.
                time.setValue(Math.max(time.value, regulation.getStartTime().value));
            }
        }
        else
        {
            schedule = findSchedule(date);
            if (schedule == null)
               return false;
            rule = schedule.getRuleFor(CalendarUtils.dayOfWeek(cal));
            if (rule == null)
            {
                return false;
            }
        }
        IntValue index = new IntValue();
        if (rule.findMatchingSlot(index, time, summerTime))
        {
            TimeSlot timeslot = rule.getSlot(index.getValue());
            time.setValue(Math.max(time.value, timeslot.getTimeRange().second.value));
            
            // Reaching or passing the regulation's end time rejects the day, and the decision
            // fields stay null.
            if (regulation != null && regulation.hasEndTime() && time.value >= regulation.getEndTime().value)
            {
                return false;
            }
            decision.regulation = regulation;
            decision.schedule = schedule;
            decision.dayRule = rule;
            decision.timeSlot = timeslot;
            
            return true;
        }
        return false;
    }

    private RegulationPeriod findSchedule(Word date)
    {
        // return the last valid schedule in the match

        for (int i = schedules.size() - 1; i >= 0; i--)
        {
            // Scanning backwards means that where periods overlap, the one later in the list wins.
            RegulationPeriod period = schedules.get(i);
            if (period.appliesTo(date))
            {
                return period;
            }
        }
        return null;
    }

    private Regulation findRegulation(Word date, int year, boolean summerTime)
    {
        // The first regulation in list order that is active this season and has a condition
        // hitting the date wins.
        for (int iRegulation = 0, count = regulations.size(); iRegulation < count; iRegulation++)
        {
            Regulation regulation = regulations.get(iRegulation);
            if (regulation.isActive(summerTime))
            {
                for (int iConditon = regulation.getConditionCount() - 1; iConditon >= 0; iConditon--)
                {
                    HolidayRule condition = regulation.getCondition(iConditon);

                    Word holiday = new Word();
                    // A condition that cannot be resolved for this year is skipped; a match needs
                    // both parts of the resolved Word to equal the date's.
                    if (condition.resolve(holiday, year) && holiday.high == date.high && holiday.low == date.low)
                    {
                        return regulation;
                    }
                }
            }
        }
        return null;
    }

    /** @brief returns a scheduling schedule
    * \param index [in] index of the schedule
    * \result the schedule at that index
    */
    public RegulationPeriod getSchedule(int index)
    {
        return schedules.get(index);
    }

    /**
     * The channel is the name read from the structure's details block.
     */
    @Override
    public String getVhfRadioChannel()
    {
        return label;
    }

    /** @brief returns the number of available scheduling periods
    */
    public int getScheduleCount()   
    {
        return schedules.size();
    }
}
