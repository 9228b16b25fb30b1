/*
 * Declares one call that deletes an alarm, given a context and its list position.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist;

import android.content.Context;

import com.obvetix.radiolikemee.model.Alarm;

interface AlarmDeleter {

    void deleteAlarm(Context context, Alarm alarm, int position);
}
