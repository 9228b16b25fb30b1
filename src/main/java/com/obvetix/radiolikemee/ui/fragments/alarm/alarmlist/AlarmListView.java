package com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist;

/**
 * The alarm list as the delete presenter reports to it.
 */
interface AlarmListView {

    void showError(String message);

    void onAlarmDeleted(int position);
}
