/*
 * Holds the time slots of one day rule and the weekday bitmask it was registered under;
 * findMatchingSlot picks the slot that ParkingSpot.matchDay then uses to set the allowed time.
 */
package com.seltefen.waterway;

import com.seltefen.doc.values.IntValue;
import java.util.ArrayList;

public class DayRule
{
    private byte days;
    private ArrayList<TimeSlot> slots;
    
    DayRule(byte days, ArrayList<TimeSlot> slots)
    {
        this.days = days;
        this.slots = new ArrayList();
        this.slots.addAll(slots);   
    }
    
    boolean findMatchingSlot(IntValue index, PackedShort time, boolean summerTime)
    {
        for (int i = 0, count = slots.size(); i < count; i++)
        {
            TimeSlot slot = slots.get(i);
            // Slots are tried in list order, and the first one that is active in the current
            // season and whose range start lies strictly after the given time wins.
            if (time.value < slot.getTimeRange().first.value && slot.isActive(summerTime))
            {
                index.setValue(i);
                return true;
            }
        }
        index.setValue(-1);
        return false;
    }
    
    public byte getDays()
    {
        return days;
    }
       
    public TimeSlot getSlot(int index)
    {
        return slots.get(index);
    }
    
    public int getSlotCount()
    {
        return slots.size();
    }
}
