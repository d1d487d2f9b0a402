/*
 * Creates and versions the SQLite database holding the single waypoints table.
 */
package com.seltefen.waypoint;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WaypointDbHelper extends SQLiteOpenHelper {
    public WaypointDbHelper(Context context) {
        // Schema version 2; changing it triggers onUpgrade on existing databases.
        super(context, "WptDBUserDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlCreateWaypoints = "create table waypoints (_id integer primary key autoincrement, guid text not null, timecreated integer not null, timemodified integer not null, latitude real not null, longitude real not null, name text not null, subname text null, isnavwpt integer not null default 0, remark text null);";
        db.execSQL(sqlCreateWaypoints);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a step from 1 to 2 keeps data, adding the isnavwpt and remark columns; any other
        // version change drops the table with its rows and recreates it.
        if ((newVersion == 2) && (oldVersion == 1)) {
            db.execSQL("alter table waypoints add column isnavwpt integer not null default 0;");
            db.execSQL("alter table waypoints add column remark text null;");
        } else {
            db.execSQL("DROP TABLE IF EXISTS waypoints");
            onCreate(db);
        }

    }
}
