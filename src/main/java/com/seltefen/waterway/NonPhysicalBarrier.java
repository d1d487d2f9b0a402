/*
 * A parking spot of obstruction type NONPHYSBARRIER that also records a traffic direction and a
 * list of sign texts. The allowed-time search over schedules and regulations comes from
 * ParkingSpot. The constructor forwards all other arguments with that fixed type and keeps only
 * the direction itself.
 */
package com.seltefen.waterway;

import com.seltefen.util.Vec3;
import java.util.ArrayList;
import java.util.UUID;

public class NonPhysicalBarrier extends ParkingSpot
{
    public enum TrafficDirection
    {
        wnbtUndefined,
        wnbtOnewayTraffic
    }

    /**
     * One sign entry: the order number and text given to addEntry.
     */
    class Sign
    {
        int  order;
        String text;
        
        Sign(int order, String text)
        {
            this.order = order;
            this.text = text;
        }
    };

    /**
     * Entries stay in the order addEntry is called, not sorted by their order value.
     */
    private final ArrayList<Sign> entries = new ArrayList<>();

    TrafficDirection trafficDirection;

    NonPhysicalBarrier(WaterwayNetwork network, UUID id, int signallingGroup, String label, String title, Vec3 position,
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
                       ArrayList<Regulation> regulations,
                       TrafficDirection trafficDirection)
    {
                                
        super(network, id, signallingGroup, Obstruction.ObstructionType.NONPHYSBARRIER, label, title, position, fairway, 
                depth, clearedSea, 
                feature, fairwayPartId, identification, height, HNRNumber, nationalId, envIssue, description, 
                publicationCode, controlType, schedules, regulations);

        this.trafficDirection = trafficDirection;
    }

    // -------------------------------------------------------------------------

    Sign addEntry(int index, String text)
    {
        // The index argument becomes the sign's order field; duplicates are not checked, so two
        // entries can share one order value.
        Sign s = new Sign(index, text);
        entries.add(s);
        return s;
    }
}
