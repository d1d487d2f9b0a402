package com.seltefen.waterway;

import com.seltefen.util.Vec3;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A Junction combines a number of {@link com.seltefen.waterway.Fairway Reaches} into a network.
 */
public class Junction
{
    /**
     * The position of this junction.
     */
    private final Vec3 position;

    private final int order;
    
    /**
     * A {@link java.util.UUID UUID} to uniquely distinguish this junction from others.
     */
    private final UUID uuid;

    /**
     * The list of {@link com.seltefen.waterway.Fairway reaches} connected by this junction. 
     */
    private ArrayList<Fairway> reaches;
    
    /**
     * @param uuid
     * @param order
     * @param position
     */
    public Junction(UUID uuid, int order, Vec3 position)
    {
        this.order = order;
        this.uuid = uuid;
        // A new Vec3 is built from the argument rather than keeping the caller's object.
        this.position = new Vec3(position);
        reaches = new ArrayList<Fairway>();
    }
    
    /**
     * @param reach
     */
    public void addReach(Fairway reach)
    {
        // Reaches are kept in the order they are added, with no duplicate check.
        reaches.add(reach);
    }
    
    public final int getOrder()
    {
        return order;
    }
    
    
    public final Vec3 getPosition()
    {
        // Returns the stored Vec3 itself, so callers share this object.
        return position;
    }
    
    /**
     * Fetches the reach at the given index
     * @param index first reach is index 0
     * @return the reach at the given index
     */
    public Fairway getReach(int index)
    {
        // index ranges from 0 to reachCount() - 1.
        return reaches.get(index);
    }
    
    /**
     * @return the number of connecting reaches
     */
    public int reachCount()
    {
        return reaches.size();
    }
    
}
