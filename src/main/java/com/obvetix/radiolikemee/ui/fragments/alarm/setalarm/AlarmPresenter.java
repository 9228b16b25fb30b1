/*
 * Declares the set-alarm screen's presenter calls: detaching, validating and saving an alarm,
 * marking chosen weekdays in a layout, wiring a snapping wheel with its adapter, listener and
 * start value, and loading the start page.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.setalarm;

import android.content.Context;
import android.view.View;

import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.ui.adapters.WheelAdapter;
import com.obvetix.ui_controls.controls.SnappingRecyclerView;

import java.util.ArrayList;

interface AlarmPresenter {

    void detach();

    void validateAlarm(Alarm alarm);

    void saveAlarm(Context context, Alarm alarm);

    void highlightWeekdays(View layout, ArrayList<String> weekdays);

    void setupWheel(Context context, SnappingRecyclerView wheelView, WheelAdapter adapter,
                    SnappingRecyclerView.OnViewSelectedListener listener, int startValue);

    void loadStartPage(Context context);
}
