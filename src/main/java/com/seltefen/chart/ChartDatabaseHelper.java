/*
 * Opens a local SQLite database at schema version 2 holding one table that maps a chart id to a
 * viewer number and a module number.
 */
package com.seltefen.chart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChartDatabaseHelper extends SQLiteOpenHelper {

	private boolean created = false;
	
	public ChartDatabaseHelper(Context context) {
		super(context, "StChartsDB", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dkw2charts (chartguid text primary key, " +
				"inviewer integer not null, moduleinviewer integer not null);");
		created = true;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and recreates it empty, so every stored row is lost.
		db.execSQL(
			 "DROP TABLE IF EXISTS dkw2charts");
		onCreate(db);
	}

}
