/*
 * Declares what the set-alarm presenter can do to its screen: show a chosen tone, narrator or
 * name, list alarm types and home sections, show progress and errors, attach a wheel adapter, and
 * report a save result.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.setalarm;

import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.model.AlarmType;
import com.obvetix.radiolikemee.model.HomeSection;
import com.obvetix.radiolikemee.model.Narrator;
import com.obvetix.radiolikemee.model.Tone;
import com.obvetix.radiolikemee.ui.adapters.WheelAdapter;
import com.obvetix.ui_controls.controls.SnappingRecyclerView;

import java.util.ArrayList;

interface SetAlarmView {

    void onToneSelected(Tone tone);

    void onNarratorSelected(Narrator narrator);

    void setName(String name);

    void showAlarmTypes(ArrayList<AlarmType> alarmTypes);

    void showProgress();

    void hideProgress();

    /**
     * success is a boxed Boolean, so it can be null.
     */
    void onAlarmResult(Alarm alarm, Boolean success, String errorMessage);

    void showSavedDialog();

    void showError(String message);

    void setWheelAdapter(SnappingRecyclerView wheel, WheelAdapter adapter);

    void onSectionsLoaded(ArrayList<HomeSection> sections);
}
