/*
 * Reads and writes Waypoint2 rows in the waypoints table through WaypointDbHelper, matching rows
 * by the waypoint's GUID text. Each method opens the database, works on it and closes the helper
 * in a finally block, so no connection is held between calls.
 */
package com.seltefen.waypoint;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class WaypointStore {

    private WaypointManager owner;
    private Context context;
    private WaypointDbHelper dbHelper;

    public WaypointStore(WaypointManager host, Context context) {
        this.context = context;
        this.owner = host;
        this.dbHelper = new WaypointDbHelper(this.context);
    }

    public void deleteWaypoint(Waypoint2 w) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // A GUID with no row deletes nothing.
            db.delete("waypoints", "guid=?", new String[]{w.getGuid().toString()});
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Replaces the contents of target with one Waypoint2 per row, each given the same symbol; the
     * column order in the query fixes the indexes read below.
     */
    public void loadWaypoints(ArrayList<Waypoint2> target, WaypointSymbol symbol) {
        target.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.query("waypoints", new String[]{"guid", "timecreated", "timemodified", "latitude", "longitude", "name", "subname", "isnavwpt", "remark"}, null, null, null, null, null);

            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    String guid = cursor.getString(0);
                    Date created = new Date(cursor.getLong(1));
                    Date modified = new Date(cursor.getLong(2));
                    Double lat = cursor.getDouble(3);
                    Double lon = cursor.getDouble(4);
                    String name = cursor.getString(5);
                    String subname = cursor.getString(6);
                    int isEnd = cursor.getInt(7);
                    String remark = cursor.getString(8);
                    // Loaded waypoints take style 5, zero rotation and elevation, active true and
                    // navigation flag false.
                    Waypoint2 w = new Waypoint2(owner, UUID.fromString(guid), created, modified, lat, lon, name, subname, null, 5, 0, 0, true, false);
                    w.setSymbol(symbol);
                    target.add(w);

                    // A nonzero isnavwpt goes through setAttached after the waypoint is in target,
                    // which also calls the owner's clearNavigation, setLastWaypoint and
                    // saveWaypoint.
                    if (isEnd > 0) w.setAttached(true);
                }
            } finally {
                cursor.close();
            }
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Updates the row with the waypoint's GUID if one exists, otherwise inserts one; guid and
     * timecreated are written only on insert, so an update keeps the stored creation time.
     */
    public void saveWaypoint(Waypoint2 w) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Cursor cursor = db.query("waypoints", new String[]{"guid"}, "guid=?", new String[]{w.getGuid().toString()}, null, null, null);

            int count = cursor.getCount();
            boolean exists = count >= 1;
            cursor.close();
            ContentValues values = new ContentValues();
            if (!exists) {
                values.put("guid", w.getGuid().toString());
                values.put("timecreated", w.getCreated().getTime());
            }
            values.put("timemodified", w.getModified().getTime());
            values.put("latitude", w.getLatitude());
            values.put("longitude", w.getLongitude());
            values.put("name", w.getName());
            values.put("subname", w.getSubname());
            // isnavwpt records the attached flag, which loadWaypoints turns back into
            // setAttached(true).
            values.put("isnavwpt", w.isAttached() ? 1 : 0);
            if (exists)
                db.update("waypoints", values, "guid=?", new String[]{w.getGuid().toString()});
            else
                db.insert("waypoints", null, values);
        } finally {
            dbHelper.close();
        }
    }
}
