/*
 * Converts between latitude/longitude in degrees, global pixel coordinates at a zoom level, and
 * tile indices in the spherical Mercator tiling. All methods are static and share tileSize, so
 * setTileSize changes the result of every later call.
 */
package mercator;

import org.osmdroid.util.GeoPoint;

/**
 * Mercator
 *
 * Provides functions for handling Maptiles in the Google Mercator projection
 */

public final class WebMercator {

    protected static int tileSize = 256;

    public static void setTileSize(int size) {
        tileSize = size;

    }
    public static int getTileSize() {
        return tileSize;
    }
    private static double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int mapSize(int levelOfDetail) {
        // Map width in pixels doubles with each level: 256 << 3 = 2048.
        return tileSize << levelOfDetail;
    }

    public static double groundResolution(double latitude, int levelOfDetail) {
        latitude = clamp(latitude, -85.05112878, 85.05112878);
        // Metres per pixel is the equator circumference 2π·6378137, scaled by cos(latitude) and
        // divided by the map width, about 156543 at level 0 on the equator.
        return Math.cos(latitude * Math.PI / 180) * 2 * Math.PI * 6378137 / mapSize(levelOfDetail);
    }

    public static android.graphics.Point latLongToPixel(double latitude, double longitude, int levelOfDetail, android.graphics.Point pixel) {
        if (pixel == null) {
            pixel = new android.graphics.Point();
        }
        // Latitude is clamped to the projection limit because at ±90 the log term diverges.
        latitude = clamp(latitude, -85.05112878, 85.05112878);
        longitude = clamp(longitude, -180, 180);

        double x = (longitude + 180) / 360;
        double sinLatitude = Math.sin(latitude * Math.PI / 180);
        double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

        int mapSize = mapSize(levelOfDetail);

        // Adding 0.5 before the int cast rounds the value, and the clamp keeps it inside the map:
        // latitude 0 and longitude 0 at level 0 give 0.5·256 + 0.5 = 128.5, so pixel 128.
        pixel.x = (int) clamp(x * mapSize + 0.5, 0, mapSize - 1);
        pixel.y = (int) clamp(y * mapSize + 0.5, 0, mapSize - 1);
        return pixel;
    }

    public static GeoPoint pixelToLatLong(int pixelX, int pixelY, int levelOfDetail, GeoPoint loc) {
        if (loc == null) {
            loc = new GeoPoint(0,0);
        }

        double mapSize = mapSize(levelOfDetail);

        double x = (clamp(pixelX, 0, mapSize - 1) / mapSize) - 0.5;
        double y = 0.5 - (clamp(pixelY, 0, mapSize - 1) / mapSize);

        // micro-degrees
        int latitude = (int)((90 - 360 * Math.atan(Math.exp(-y * 2 * Math.PI)) / Math.PI) * 1E6);
        int longitude = (int)(360 * x * 1E6);

        loc.setLatitudeE6(latitude);
        loc.setLongitudeE6(longitude);
        return loc;
    }

    public static android.graphics.Point pixelToTile(int pixelX, int pixelY, android.graphics.Point tile) {
        if (tile == null) {
            tile = new android.graphics.Point();
        }

        // Integer division gives the tile that contains the pixel, so pixel 300 with 256-pixel
        // tiles is in tile 1.
        tile.x = pixelX / tileSize;
        tile.y = pixelY / tileSize;
        return tile;
    }
}
