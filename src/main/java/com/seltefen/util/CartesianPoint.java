package com.seltefen.util;

/**
 * Point in 3D cartesian space.
 */
public class CartesianPoint {
    public double x;
    public double y;
    public double z;

    /**
     * empty constructor.
     */
    public CartesianPoint()
    {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    /**
     * full constructor.
     * @param pX x component
     * @param pY y component
     * @param pZ z component
     */
    public CartesianPoint(double pX, double pY, double pZ)
    {
        this.x = pX;
        this.y = pY;
        this.z = pZ;
    }

    /**
     * Factory method to construct a point on the unit sphere.
     * @param latLon latitude/longitude in radians
     * @return cartesian point.
     */
    public static CartesianPoint fromLatLong(LatLong latLon)
    {
        // Inputs are taken in radians; degrees give wrong points without any error.
        double sLat = Math.sin(latLon.latitude);
        double cLat = Math.cos(latLon.latitude);
        double sLon = Math.sin(latLon.longitude);
        double cLon = Math.cos(latLon.longitude);

        CartesianPoint result = new CartesianPoint();
        // Unit vector: x points to latitude and longitude 0, z to latitude π/2. Example: latitude
        // 0, longitude π/2 gives about (0, 1, 0).
        result.x = cLat * cLon;
        result.y = cLat * sLon;
        result.z = sLat;

        return result;
    }
}
