/*
 * Creates the old alarm schema at a caller-given path when the database is first opened: one alarm
 * table plus two tables that refer to alarm rows through alarmId.
 */
package com.obvetix.radiolikemee.commons.oldAlarms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The old alarm system's database: alarms, skipped occurrences and alarm properties.
 */
public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Stays at 1 with an empty onUpgrade, so raising it would open the database without changing
     * its tables.
     */
    private static final int VERSION = 1;

    public AlarmDatabaseHelper(Context context, String dbPath) {
        super(context, dbPath, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match what AlarmVoMapper reads, since it fetches columns by name
        // and throws when one is missing.
        db.execSQL("CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER, oneTimeIsoDatetime TEXT,"
                + " repeatingHour INTEGER, repeatingMinute INTEGER, daysOfWeekFlags INTEGER, intentClassName TEXT, payload TEXT)");
        db.execSQL("CREATE TABLE skip_alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, alarmId INTEGER, skipAlarmTime INTEGER)");
        db.execSQL("CREATE TABLE alarm_properties (_id INTEGER PRIMARY KEY AUTOINCREMENT, alarmId INTEGER, name TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
