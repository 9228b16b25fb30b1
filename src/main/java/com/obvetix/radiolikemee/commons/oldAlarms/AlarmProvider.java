/*
 * Serves an alarm SQLite database through content URIs under one authority read from resources. It
 * covers alarm, skip-alarm and alarm-properties tables. onCreate must run first: it registers the
 * URI patterns in the shared static matcher and builds the database helper that every query,
 * insert, update and delete then opens. Inserting or updating an alarm row also hands an AlarmVo
 * to the lazily fetched AlarmScheduler so the system alarm follows the stored row, and deletes
 * cancel it. The pendingIntent URIs touch no table; updating them only reschedules stored alarms.
 * Each successful change notifies observers of the affected URI.
 */
package com.obvetix.radiolikemee.commons.oldAlarms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.obvetix.radiolikemee.model.AlarmVo;

import de.antennemv.extra.R;

import java.io.File;

/**
 * Alarm content provider. Provides access to alarm db
 */
public class AlarmProvider extends ContentProvider {
    /**
     * Created in onCreate and used by every data method, so none of them may run before onCreate.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Static, so it is shared by all instances of the provider; onCreate adds the eight patterns
     * to it.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Cached base URIs, built on first use from the content_authority resource; their appended-id
     * forms are what insert returns.
     */
    private Uri alarmUri;
    private Uri skipAlarmUri;
    private Uri alarmPropertiesUri;
    /**
     * Fetched lazily by getAlarmScheduler, which needs the provider's Context.
     */
    private AlarmScheduler alarmScheduler;

    /**
     * Match codes returned by uriMatcher: each plain path is a whole-table URI, and each _ID_PATH
     * variant is the same path followed by a numeric segment.
     */
    private static final int ALARM_PATH = 1;
    private static final int ALARM_ID_PATH = 2;
    private static final int PENDING_INTENT_PATH = 3;
    private static final int PENDING_INTENT_ID_PATH = 4;
    private static final int SKIP_ALARM_PATH = 5;
    private static final int SKIP_ALARM_ID_PATH = 6;
    private static final int ALARM_PROPERTIES_ID_PATH = 8;
    private static final int ALARM_PROPERTIES_PATH = 7;

    /**
     * Memoizes the holder's instance on the first call, so later calls reuse the same scheduler.
     */
    private AlarmScheduler getAlarmScheduler() {
        if (alarmScheduler == null) {
            alarmScheduler = AlarmScheduler.AlarmSchedulerHolder.getInstance(getContext());
        }
        return alarmScheduler;
    }

    public Uri getAlarmUri() {
        if(alarmUri == null) {
            alarmUri = Uri.parse("content://" + getContext().getResources().getString(R.string.content_authority) + "/alarm");
        }
        return alarmUri;
    }

    public Uri getAlarmPropertiesUri() {
        if(alarmPropertiesUri == null) {
            alarmPropertiesUri = Uri.parse("content://" + getContext().getResources().getString(R.string.content_authority) + "/alarmProperties");
        }
        return alarmPropertiesUri;
    }

    public Uri getSkipAlarmUri() {
        if (skipAlarmUri == null) {
            skipAlarmUri = Uri.parse("content://" + getContext().getResources().getString(R.string.content_authority) + "/skipAlarm");
        }
        return skipAlarmUri;
    }

    /**
     * Only the alarm and alarmProperties item URIs are accepted; whole-table and skipAlarm URIs
     * fall to the default and throw, so nothing is deleted and no notification is sent.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteCount = 0;

        switch (uriMatcher.match(uri)) {
            case ALARM_ID_PATH: {
                // Segment 0 is the path name and segment 1 the id; the '#' pattern admits only
                // digits, though a value beyond the long range would still make parseLong throw.
                String alarmId = uri.getPathSegments().get(1);
                long alarmIdL = Long.parseLong(alarmId);
                // The id string alone is passed as the where clause, with no arguments, and the
                // scheduler is then told to cancel that id whatever count came back.
                deleteCount = db.delete("alarm", "" + alarmId, new String[0]);
                getAlarmScheduler().cancelAlarm(alarmIdL);
                break;
            }

            case ALARM_PROPERTIES_ID_PATH: {
                String alarmId = uri.getPathSegments().get(1);
                long alarmIdL = Long.parseLong(alarmId);
                deleteCount = db.delete("alarm_properties", "" + alarmId, new String[0]);
                // The properties id from the URI is what cancelAlarm receives here.
                getAlarmScheduler().cancelAlarm(alarmIdL);
                break;
            }

            default: {
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
            }
        }
        // Observers are notified on the URI exactly as given, which is the item URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    /**
     * Returns a dir type for whole-table URIs and an item type for id URIs; unlike query, it also
     * recognises the pendingIntent paths and the skipAlarm id path.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case ALARM_PATH:
                return "vnd.android.cursor.dir/alarm";

            case ALARM_ID_PATH:
                return "vnd.android.cursor.item/alarm";

            case PENDING_INTENT_PATH:
                return "vnd.android.cursor.dir/pendingIntent";

            case PENDING_INTENT_ID_PATH:
                return "vnd.android.cursor.item/pendingIntent";

            case SKIP_ALARM_PATH:
                return "vnd.android.cursor.dir/skipAlarm";

            case SKIP_ALARM_ID_PATH:
                return "vnd.android.cursor.item/skipAlarm";

            case ALARM_PROPERTIES_PATH:
                return "vnd.android.cursor.dir/alarmProperties";

            case ALARM_PROPERTIES_ID_PATH:
                return "vnd.android.cursor.item/alarmProperties";

            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    /**
     * Only the three whole-table URIs are accepted; a negative row id from SQLite becomes an
     * SQLException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues cv;

        switch (uriMatcher.match(uri)) {
            case ALARM_PATH: {
                // Copies the caller's values so the defaults added below do not change the
                // caller's object.
                if (initialValues != null) {
                    cv = new ContentValues(initialValues);
                } else {
                    cv = new ContentValues();
                }

                // Each alarm column missing from the input is added explicitly, active as false
                // and the rest as null, so the values later handed to AlarmVoMapper carry every
                // one of these keys.
                if (!cv.containsKey("active")) {
                    cv.put("active", Boolean.FALSE);
                }

                if (!cv.containsKey("oneTimeIsoDatetime")) {
                    cv.put("oneTimeIsoDatetime", (String) null);
                }

                if (!cv.containsKey("repeatingHour")) {
                    cv.put("repeatingHour", (Integer) null);
                }

                if (!cv.containsKey("repeatingMinute")) {
                    cv.put("repeatingMinute", (Integer) null);
                }

                if (!cv.containsKey("daysOfWeekFlags")) {
                    cv.put("daysOfWeekFlags", (Long) null);
                }

                if (!cv.containsKey("intentClassName")) {
                    cv.put("intentClassName", (String) null);
                }

                if (!cv.containsKey("payload")) {
                    cv.put("payload", (String) null);
                }

                SQLiteDatabase db =  dbHelper.getWritableDatabase();
                long rowId = db.insert("alarm", null, cv);
                if (rowId >= 0) {
                    final AlarmVo alarm = AlarmVoMapper.fromContentValues(cv);
                    alarm.setId(rowId);
                    getAlarmScheduler().scheduleAlarm(alarm);

                    Uri newUri = ContentUris.withAppendedId(getAlarmUri(), rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            }

            case SKIP_ALARM_PATH: {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Unlike the alarm branch, initialValues is used directly with no copy or
                // defaults; getAsLong yields null when a key is absent, so both checks reject the
                // insert before anything is written.
                final Long alarmId = initialValues.getAsLong("alarmId");
                final Long skipAlarmTime = initialValues.getAsLong("skipAlarmTime");
                if (alarmId == null) {
                    throw new SQLException("ALARM ID IS NULL FOR INSERT SKIP ALARM INSERT");
                }
                if (skipAlarmTime == null) {
                    throw new SQLException("SKIP ALARM TIME IS NULL FOR INSERT FOR ALARM ID " + alarmId);
                }
                long rowId = db.insert("skip_alarm", null, initialValues);
                if (rowId >= 0) {
                    Uri newUri = ContentUris.withAppendedId(getSkipAlarmUri(), rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                throw new SQLException("Failed to insert row into " + uri);
            }

            case ALARM_PROPERTIES_PATH: {
                if (initialValues != null) {
                    cv = new ContentValues(initialValues);
                } else {
                    cv = new ContentValues();
                }

                // Only the presence of each key is checked, so a key that is present with a null
                // value still passes.
                if (!cv.containsKey("alarmId")) {
                    throw new SQLException("alarm id field may not be null");
                }

                // Make sure that the fields are all set
                if (!cv.containsKey("name")) {
                    throw new SQLException("Name field may not be null");
                }

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                long rowId = db.insert("alarm_properties", null, cv);
                if (rowId >= 0) {
                    Uri newUri = ContentUris.withAppendedId(getAlarmPropertiesUri(), rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                throw new SQLException("Failed to insert row into " + uri);

            }

            default: {
                throw new IllegalArgumentException("Cannot insert into URL: " + uri);
            }
        }
    }

    /**
     * Places the database file, named by the db_name resource, inside the app's files directory
     * rather than the default databases directory; returning true reports a successful start.
     */
    @Override
    public boolean onCreate() {
        String contentAuthority = getContext().getResources().getString(R.string.content_authority);
        uriMatcher.addURI(contentAuthority, "alarm", ALARM_PATH);
        uriMatcher.addURI(contentAuthority, "alarm/#", ALARM_ID_PATH);
        uriMatcher.addURI(contentAuthority, "pendingIntent", PENDING_INTENT_PATH);
        uriMatcher.addURI(contentAuthority, "pendingIntent/#", PENDING_INTENT_ID_PATH);
        uriMatcher.addURI(contentAuthority, "skipAlarm", SKIP_ALARM_PATH);
        uriMatcher.addURI(contentAuthority, "skipAlarm/#", SKIP_ALARM_ID_PATH);
        uriMatcher.addURI(contentAuthority, "alarmProperties", ALARM_PROPERTIES_PATH);
        uriMatcher.addURI(contentAuthority, "alarmProperties/#", ALARM_PROPERTIES_ID_PATH);
        File filesDir = getContext().getFilesDir();
        String dbPath = new File(filesDir, getContext().getResources().getString(R.string.db_name)).getAbsolutePath();
        dbHelper = new AlarmDatabaseHelper(getContext(), dbPath);
        return true;
    }

    /**
     * The URI chooses the table and any id restriction. The caller's selection, arguments and sort
     * order go to SQLiteQueryBuilder, which combines the selection with the text from appendWhere.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case ALARM_PATH:
                qb.setTables("alarm");
                break;

            case ALARM_ID_PATH:
                qb.setTables("alarm");
                // appendWhere calls concatenate, so the empty string adds nothing and the where
                // text is the id segment alone.
                qb.appendWhere("");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            // Skip alarms have no item case here, and pendingIntent URIs are rejected by the
            // default.
            case SKIP_ALARM_PATH:
                qb.setTables("skip_alarm");
                break;

            case ALARM_PROPERTIES_PATH:
                qb.setTables("alarm_properties");
                break;

            case ALARM_PROPERTIES_ID_PATH:
                qb.setTables("alarm_properties");
                qb.appendWhere("");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // Registering the cursor on the requested URI lets the notifyChange calls in insert,
            // update and delete reach observers of that cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * rowsUpdated starts at 1, which is what the pendingIntent item case returns because it writes
     * no row; the whole-table case recounts from zero.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 1;
        long alarmId = 0L;
        AlarmVo alarm = null;
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (match) {
            case PENDING_INTENT_PATH: {
                // Calls this provider's own query rather than going through a resolver, then
                // reschedules every stored alarm and counts each one as updated without writing
                // anything.
                Cursor result = query(getAlarmUri(), null, null, new String[]{}, "");
                rowsUpdated = 0;
                while (result.moveToNext()) {
                    final AlarmVo storedAlarm = AlarmVoMapper.fromCursor(result);
                    getAlarmScheduler().scheduleAlarm(storedAlarm);
                    rowsUpdated++;
                }
                break;
            }

            case PENDING_INTENT_ID_PATH: {
                alarmId = Long.parseLong(uri.getPathSegments().get(1));
                // Reads the stored alarm back and schedules it, leaving the database unchanged.
                alarm = getAlarmById(alarmId);
                getAlarmScheduler().scheduleAlarm(alarm);
                break;
            }

            case ALARM_ID_PATH: {
                alarmId = Long.parseLong(uri.getPathSegments().get(1));
                rowsUpdated = db.update("alarm", values, "" + alarmId, null);
                // The alarm is reread after the write so the scheduler gets the full stored row
                // rather than only the partial values passed in.
                alarm = getAlarmById(alarmId);
                getAlarmScheduler().scheduleAlarm(alarm);
                break;
            }

            case ALARM_PROPERTIES_ID_PATH: {
                alarmId = Long.parseLong(uri.getPathSegments().get(1));
                // Property changes do not involve the scheduler.
                rowsUpdated = db.update("alarm_properties", values, "" + alarmId, null);

                break;
            }

            default: {
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
            }
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Queries through this provider's own item URI and maps the first row; returns null when no
     * row comes back, and the cursor is closed either way.
     */
    private AlarmVo getAlarmById(Long alarmId) {
        Cursor cursor = query(ContentUris.withAppendedId(getAlarmUri(), alarmId), null, null, new String[]{}, "");

        try {
            if (cursor.moveToNext()) {
                return AlarmVoMapper.fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
