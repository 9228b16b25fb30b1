/*
 * Turns old alarm table data into AlarmVo objects, either from insert values or from a query
 * cursor row. Nullable columns stay null, so AlarmScheduler can tell an unset time or active flag
 * from zero, while day flags default to 0, which schedules nothing.
 */
package com.obvetix.radiolikemee.commons.oldAlarms;

import android.content.ContentValues;
import android.database.Cursor;

import com.obvetix.radiolikemee.model.AlarmVo;

/**
 * Old alarms from the rows and values of the old provider's "alarm" table.
 */
public class AlarmVoMapper {

    /**
     * Insert values carry no row id, so the returned alarm's id stays unset.
     */
    public static AlarmVo fromContentValues(ContentValues cv) {
        AlarmVo alarm = new AlarmVo();
        alarm.setActive(cv.getAsBoolean("active"));
        alarm.setOneTimeIsoDatetime(cv.getAsString("oneTimeIsoDatetime"));
        alarm.setRepeatingHour(cv.getAsInteger("repeatingHour"));
        alarm.setRepeatingMinute(cv.getAsInteger("repeatingMinute"));
        Long flags = cv.getAsLong("daysOfWeekFlags");
        alarm.setDaysOfWeekFlags(flags != null ? flags : 0L);
        alarm.setIntentClassName(cv.getAsString("intentClassName"));
        alarm.setPayload(cv.getAsString("payload"));
        return alarm;
    }

    public static AlarmVo fromCursor(Cursor cursor) {
        AlarmVo alarm = new AlarmVo();
        alarm.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        int active = cursor.getColumnIndexOrThrow("active");
        // isNull is checked first because getInt could read a NULL as 0, which would make an unset
        // active flag look like false.
        alarm.setActive(cursor.isNull(active) ? null : cursor.getInt(active) != 0);
        alarm.setOneTimeIsoDatetime(cursor.getString(cursor.getColumnIndexOrThrow("oneTimeIsoDatetime")));
        int hour = cursor.getColumnIndexOrThrow("repeatingHour");
        alarm.setRepeatingHour(cursor.isNull(hour) ? null : cursor.getInt(hour));
        int minute = cursor.getColumnIndexOrThrow("repeatingMinute");
        alarm.setRepeatingMinute(cursor.isNull(minute) ? null : cursor.getInt(minute));
        // Read without a null check, so a NULL flags column comes out as 0, matching the default
        // in fromContentValues.
        alarm.setDaysOfWeekFlags(cursor.getLong(cursor.getColumnIndexOrThrow("daysOfWeekFlags")));
        alarm.setIntentClassName(cursor.getString(cursor.getColumnIndexOrThrow("intentClassName")));
        alarm.setPayload(cursor.getString(cursor.getColumnIndexOrThrow("payload")));
        return alarm;
    }
}
