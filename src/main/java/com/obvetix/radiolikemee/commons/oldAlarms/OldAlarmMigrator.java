/*
 * Moves alarms stored by an older alarm content provider into the app's current alarm model.
 * migrate first fetches alarms config from the API and applies it to AppConfig, then reads each
 * row of the old provider as an AlarmVo. It then fetches tones for the user's postal code and
 * saves one new Alarm per old alarm, using the first tone. Afterwards it marks migration done,
 * reschedules calendar alarms and passes the listener the new id of the alarm that matched the id
 * given to migrate. The singleton holds the listener and that id in fields between the
 * asynchronous callbacks, so overlapping migrations share them.
 */
package com.obvetix.radiolikemee.commons.oldAlarms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.model.AlarmVo;
import com.obvetix.radiolikemee.model.AppConfig;
import com.obvetix.radiolikemee.model.Tone;
import com.obvetix.radiolikemee.model.dto.AlarmsResponse;
import com.obvetix.radiolikemee.model.dto.TonesResponse;
import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;

import de.antennemv.extra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class for migrating alarms of the old alarm provider to the new alarms.
 */
public class OldAlarmMigrator {
    private static final String logTag = "";
    /**
     * Set by migrate and read in the tones callback, which clears it after one call, so each
     * migrate call notifies at most once.
     */
    private OldAlarmsListener listener;
    private static final OldAlarmMigrator INSTANCE = new OldAlarmMigrator();
    /**
     * Old alarm id whose migrated copy is reported to the listener; start passes 0.
     */
    private long oldInitialAlarmId;

    private void loadAndImport(final Context context) {
        List<AlarmVo> oldAlarms = loadOldAlarms(context);
        importAlarms(context, oldAlarms);
    }

    public static OldAlarmMigrator getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the old provider at the URI from the content_uri resource; a null cursor yields an
     * empty list and only a log line.
     */
    private List<AlarmVo> loadOldAlarms(Context context) {
        Uri uri = Uri.parse(context.getResources().getString(R.string.content_uri));
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, null, null, new String[]{}, "");

        List<AlarmVo> oldAlarms = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    oldAlarms.add(AlarmVoMapper.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }

            for (AlarmVo alarm : oldAlarms) {
                Logger.log(logTag, "oldAlarm: " + alarm.toString());
            }
        } else {
            Logger.log(logTag, "onCreate: cursor null");
        }
        return oldAlarms;
    }

    /**
     * Migrates with no initial alarm id and no listener, so the result is only stored and
     * scheduled.
     */
    public void start(final Context context) {
        migrate(context, 0L, null);
    }

    public void migrate(final Context context, long intentAlarmId, final OldAlarmsListener listener) {
        Logger.log(logTag, "oldInitialAlarmId: " + intentAlarmId);
        this.listener = listener;
        this.oldInitialAlarmId = intentAlarmId;
        // Old alarms are loaded only after the alarms response has been applied to AppConfig; if
        // the request fails, only the error is logged, nothing is imported and the listener is
        // never called.
        ApiRequests.requestAlarms(context, new Response.Listener<AlarmsResponse>() {
            @Override
            public void onResponse(AlarmsResponse discoverResponse) {
                AppConfig.getInstance(context).applyResponse(context, discoverResponse);
                loadAndImport(context);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "onErrorResponse: ", error);
            }
        }, "");
    }

    /**
     * Tones are requested first because every migrated alarm gets the first tone in the response;
     * an empty tone list makes get(0) throw before any alarm is saved.
     */
    private void importAlarms(final Context context, List<AlarmVo> oldAlarms) {
        Bundle params = new Bundle();
        params.putString("postalCode", UserPreferences.getInstance(context).getZipCode());
        ApiRequests.requestTones(context, params, new Response.Listener<TonesResponse>() {
            @Override
            public void onResponse(TonesResponse tonesResponse) {
                ArrayList<Tone> tones = Tone.fromList(tonesResponse.getData().getTones());
                Tone alarmTone = tones.get(0);
                long newInitialAlarmId = 0L;
                for (AlarmVo oldAlarm : oldAlarms) {
                    Alarm alarm = new Alarm();
                    // Each alarm is built with status 1 and type 1, the old repeating hour and
                    // minute, and enabled false when the old active flag is null.
                    alarm.setCreationDate(NetworkUtils.formatDate(Calendar.getInstance().getTime()));
                    alarm.setStatus(1);
                    alarm.setTone(alarmTone);
                    alarm.setAlarmType(1);
                    alarm.setHour(oldAlarm.getRepeatingHour());
                    alarm.setMinute(oldAlarm.getRepeatingMinute());
                    if (oldAlarm.getActive() != null) {
                        alarm.setEnabled(oldAlarm.getActive());
                    } else {
                        alarm.setEnabled(false);
                    }

                    // bit n of the old flags (from the right) maps to Calendar day n + 2, Sunday wraps to 1
                    ArrayList<String> days = new ArrayList<>();
                    String dayOfWeekFlags = Long.toBinaryString(oldAlarm.getDaysOfWeekFlags());
                    // Example: flags 5 give "101"; i=3 is the rightmost bit, day 0+2 = 2, and i=1
                    // gives day 2+2 = 4, so the days are ["2","4"]. Bit 6 gives 8, which wraps to
                    // "1".
                    for (int i = dayOfWeekFlags.length(); i >= 1; i--) {
                        if (dayOfWeekFlags.charAt(i - 1) == '1') {
                            int dayOfWeek = (dayOfWeekFlags.length() - i) + 2;
                            if (dayOfWeek == 8) {
                                days.add("1");
                            } else {
                                days.add(String.valueOf(dayOfWeek));
                            }
                        }
                    }
                    alarm.setWeekdays(days);
                    Logger.log(logTag, "getDayOfWeekFlags: " + Long.toBinaryString(oldAlarm.getDaysOfWeekFlags()));

                    if (alarm.getCreationDate() != null && alarm.getTone() != null && alarm.getWeekdays() != null) {
                        int id = AlarmUtils.saveAlarm(context, alarm, null);
                        Logger.log(logTag, "alarmID: " + String.valueOf(id));
                        // The saved id is kept only when the old id equals the requested one; with
                        // several matches the last wins, and with none the listener gets 0.
                        if (oldAlarm.getId().equals(oldInitialAlarmId)) {
                            newInitialAlarmId = id;
                        }
                    }
                }

                // Migration is recorded as done only here, after the loop, so a failed tones
                // request leaves it unset.
                AlarmDefaults.setAlarmMigrationDone(context, true);
                AlarmCalendar.setEnabled(context, false);
                AlarmCalendar.scheduleAlarms(context, false);
                if (listener != null) {
                    listener.onOldAlarmsLoaded(newInitialAlarmId);
                    // Clears the outer instance's field, because this code runs inside the
                    // anonymous listener.
                    OldAlarmMigrator.this.listener = null;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError(logTag, "onErrorResponse: ", error);
            }
        }, "");
    }

    /**
     * Receives the outcome of migrate from the tones response callback.
     */
    public interface OldAlarmsListener {
        /**
         * callback to notify that the old alarms were imported
         * @param initialAlarmId id of the new alarm created for the initial old alarm, or 0 if there is none
         */
        void onOldAlarmsLoaded(long initialAlarmId);
    }
}
