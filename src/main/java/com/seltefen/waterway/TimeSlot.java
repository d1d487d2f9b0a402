/*
 * A time range with a season mask: DayRule treats it as matching when the search time is before
 * the range's first value, and ParkingSpot then moves the time to its second value.
 */
package com.seltefen.waterway;

public class TimeSlot
{
    private RegionFlags.WwdMode window;
    
    private String label;
    private byte flags;                  /// bit 0: winter time, bit 1: summer time.
    private PackedCoordinate timeRange;

    TimeSlot(RegionFlags.WwdMode window, String label, byte flags, PackedCoordinate timeRange)
    {
        this.window = window;
        this.label = label;
        this.flags = flags;
        this.timeRange = timeRange;
    }

    boolean isActive(boolean summerTime)
    {
        // A slot with both bits clear is never picked.
        if (summerTime)
        {
            return (flags & 0x02) != 0;
        }
        else
        {
            return (flags & 0x01) != 0;
        } 
    }


    public byte getFlags()
    {
        return flags;
    }
    
    public PackedCoordinate getTimeRange()
    {
        return timeRange;
    }
}
