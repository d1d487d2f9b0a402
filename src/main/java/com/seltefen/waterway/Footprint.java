/*
 * Plain value holder for a placed shape: heading, geographic position, 3D coordinate, and origin,
 * size, rotation and scale as floats. The constructor stores new LatLong and Vec3 instances built
 * from its arguments, so the getters hand out those instances and not the caller's objects.
 */
package com.seltefen.waterway;

import com.seltefen.util.LatLong;
import com.seltefen.util.Vec3;

public class Footprint
{
    /**
     * These float fields are package-private and not final, unlike heading, position and
     * coordinate, so code in this package can change them after construction.
     */
    float originX, originY;
    private final double heading;
    private final LatLong position;
    private final Vec3 coordinate;
    float width, height;
    float rotation;
    float scale;

    /**
     * Note the parameter order: height comes before width.
     */
    public Footprint(double heading, Vec3 coordinate, LatLong position,
        float originX, float originY, float scale, float rotation, float height, float width)
    {
        this.originX = originX;
        this.originY = originY;
        this.heading = heading;
        this.position = new LatLong(position);
        this.coordinate = new Vec3(coordinate);
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.scale = scale;
    }

    public float getOriginX()
    {
        return originX;
    }

    public float getOriginY()
    {
        return originY;
    }

    public double getHeading()
    {
        return heading;
    }

    public LatLong getPosition()
    {
        return position;
    }

    public Vec3 getCoordinate()
    {
        return coordinate;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public float getRotation()
    {
        return rotation;
    }

    public float getScale()
    {
        return scale;
    }
}
