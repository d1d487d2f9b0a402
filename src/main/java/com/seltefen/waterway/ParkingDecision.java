/*
 * Result holder that ParkingSpot.findAllowedTime clears and, on a match, fills with the
 * regulation, period, day rule and slot used; regulation or schedule can stay null.
 */
package com.seltefen.waterway;

public class ParkingDecision
{
    public enum ControlType 
    {
        wotUnknown,
        wotSelfService,
        wotRemoteControl,
        wotSelfRemote,
        wotDetection,
        wotButton,
        wotMobileCrew,
        wotKeeper,
        wotKey,
        wotReadError
    }
    
    public Regulation regulation = null;
    public RegulationPeriod schedule = null;
    public DayRule dayRule = null;
    public TimeSlot timeSlot = null;
}
