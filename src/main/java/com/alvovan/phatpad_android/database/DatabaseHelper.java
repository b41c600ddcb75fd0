/*
 * Opens the app's SQLite database, builds every table from the SQL constants in AppDatabase, and
 * rebuilds the schema whenever the stored version differs from the current one.
 */
package com.alvovan.phatpad_android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper
{
    private final static String DATABASE_NAME = "phatpad";
    /**
     * Raising this number makes existing installs run onUpgrade, which drops the listed tables and
     * loses their rows.
     */
    private final static int DATABASE_VERSION = 25;
    final AppDatabase owner;

	DatabaseHelper(AppDatabase appDatabase, Context context)
	{
		// Passing a null factory makes SQLite use its default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        owner = appDatabase;
	}

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        db.execSQL(AppDatabase.CREATE_DOCUMENT);
        db.execSQL(AppDatabase.CREATE_DEVICE_ENTRIES);
        db.execSQL(AppDatabase.CREATE_PEN_STYLE);
        db.execSQL(AppDatabase.CREATE_TEXT_STYLE);
        db.execSQL(AppDatabase.CREATE_ACTIVE_TEXT_STYLE);
        // The default rows are inserted only after all the create statements have run.
        db.execSQL(AppDatabase.INSERT_DEFAULT_ACTIVE_TEXT_STYLE);
		db.execSQL(AppDatabase.INSERT_DEFAULT_PEN_STYLE);
    }
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        // Any version change, whatever oldVersion is, takes this drop-and-recreate path rather
        // than migrating step by step.
        db.execSQL(AppDatabase.DROP_DOCUMENT);
        db.execSQL(AppDatabase.DROP_PEN_STYLE);
        db.execSQL(AppDatabase.DROP_TEXT_STYLE);
        db.execSQL(AppDatabase.DROP_ACTIVE_TEXT_STYLE);
        onCreate(db);
	}
}
