/*
 * Connects a SetAlarmFragment to its inflated layout. The constructor looks up each required view
 * by id in the source view and stores it in the matching fragment field. On six of those views it
 * also installs click listeners that forward to the fragment's handler methods, and it keeps its
 * own references to them so unbind can detach the listeners later. The fragment's fields hold
 * views only between construction and a single unbind call, which nulls every field and listener
 * and leaves the binding unusable.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.setalarm;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvetix.ui_controls.controls.SnappingRecyclerView;
import com.obvetix.ui_controls.controls.fonts.CustomDrawableButton;
import com.obvetix.ui_controls.controls.fonts.CustomEditText;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

/**
 * An instance is used once: it is created with the fragment and root view, then released by one
 * unbind call.
 */
public class SetAlarmFragment_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can clear the fragment's fields. It becomes null in unbind, which is how
     * a second unbind is detected.
     */
    private SetAlarmFragment target;

    /**
     * These clickable views are kept apart from the fragment's typed fields so their listeners can
     * still be removed in unbind after those fields are nulled.
     */
    private View radioButtonView;
    private View toneButtonView;
    private View selectToneButtonView;
    private View alarmOptionsButtonView;
    private View narratorsButtonView;
    private View confirmButtonView;

    /**
     * Each lookup fails with an exception whose message names the field, and the handler where
     * there is one, if the id is missing from source or the view has the wrong type. A layout edit
     * that drops or retypes a view therefore fails here, not later as a null field.
     */
    public SetAlarmFragment_ViewBinding(final SetAlarmFragment target, View source) {
        this.target = target;

        View view;
        target.recyclerViewRadioChannels = Utils.findRequiredViewAsType(source, R.id.alarm_channel_recycler_view, "field 'recyclerViewRadioChannels'", RecyclerView.class);
        target.recyclerViewAlarmTypes = Utils.findRequiredViewAsType(source, R.id.alarm_content_type_recycler_view, "field 'recyclerViewAlarmTypes'", RecyclerView.class);
        target.radioLayout = Utils.findRequiredView(source, R.id.set_alarm_radio_layout, "field 'radioLayout'");
        target.toneLayout = Utils.findRequiredView(source, R.id.set_alarm_tone_layout, "field 'toneLayout'");
        // A clickable view is found once as a plain View and then cast for the typed field, so the
        // same instance receives both the field and the listener.
        view = Utils.findRequiredView(source, R.id.radio_button_set_alarm, "field 'radioButton' and method 'onRadioButtonClicked'");
        target.radioButton = Utils.castView(view, R.id.radio_button_set_alarm, "field 'radioButton'", LinearLayout.class);
        radioButtonView = view;
        // The debouncing listener drops clicks that arrive before a previous debounced click has
        // been released on the main thread, so a quick double tap reaches onRadioButtonClicked
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRadioButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tone_button_set_alarm, "field 'toneButton' and method 'onToneButtonClicked'");
        target.toneButton = Utils.castView(view, R.id.tone_button_set_alarm, "field 'toneButton'", LinearLayout.class);
        toneButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onToneButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.select_tone_button_set_alarm, "field 'selectToneButton' and method 'onSelectToneButtonClicked'");
        target.selectToneButton = Utils.castView(view, R.id.select_tone_button_set_alarm, "field 'selectToneButton'", RelativeLayout.class);
        selectToneButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectToneButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.alarm_options_button, "field 'alarmOptionsButton' and method 'onAlarmOptionsButtonClicked'");
        target.alarmOptionsButton = Utils.castView(view, R.id.alarm_options_button, "field 'alarmOptionsButton'", RelativeLayout.class);
        alarmOptionsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlarmOptionsButtonClicked();
            }
        });
        target.radioAlarmTypeTV = Utils.findRequiredViewAsType(source, R.id.radio_alarm_type_text_view, "field 'radioAlarmTypeTV'", CustomTextView.class);
        target.toneAlarmTypeTV = Utils.findRequiredViewAsType(source, R.id.tone_alarm_type_text_view, "field 'toneAlarmTypeTV'", CustomTextView.class);
        target.alarmContentTypeTitle = Utils.findRequiredViewAsType(source, R.id.alarm_content_type_title, "field 'alarmContentTypeTitle'", CustomTextView.class);
        target.personalNameAlarm = Utils.findRequiredViewAsType(source, R.id.personal_name_alarm, "field 'personalNameAlarm'", CustomEditText.class);
        view = Utils.findRequiredView(source, R.id.alarm_narrators_button, "field 'alarmNarratorsButton' and method 'onNarratorsButtonClicked'");
        target.alarmNarratorsButton = Utils.castView(view, R.id.alarm_narrators_button, "field 'alarmNarratorsButton'", RelativeLayout.class);
        narratorsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNarratorsButtonClicked();
            }
        });
        target.selectedToneTV = Utils.findRequiredViewAsType(source, R.id.selected_tone_text_view, "field 'selectedToneTV'", CustomTextView.class);
        target.narratorTV = Utils.findRequiredViewAsType(source, R.id.alarm_narrators_text_view, "field 'narratorTV'", CustomTextView.class);
        target.radioAlarmTypeIV = Utils.findRequiredViewAsType(source, R.id.radio_alarm_type_image_view, "field 'radioAlarmTypeIV'", ImageView.class);
        target.toneAlarmTypeIV = Utils.findRequiredViewAsType(source, R.id.tone_alarm_type_image_view, "field 'toneAlarmTypeIV'", ImageView.class);
        // Both wheels are bound under the ids that the presenter's setupWheel checks to choose
        // between hour and minute options.
        target.wheelHours = Utils.findRequiredViewAsType(source, R.id.wheel_view_hours, "field 'wheelHours'", SnappingRecyclerView.class);
        target.wheelMinutes = Utils.findRequiredViewAsType(source, R.id.wheel_view_minutes, "field 'wheelMinutes'", SnappingRecyclerView.class);
        view = Utils.findRequiredView(source, R.id.confirm_button_alarm_clock, "field 'confirmButton' and method 'onConfirmButtonClicked'");
        target.confirmButton = Utils.castView(view, R.id.confirm_button_alarm_clock, "field 'confirmButton'", CustomDrawableButton.class);
        confirmButtonView = view;
        // Uses the same debounced pattern as the other buttons. The handler can be reached only
        // while bound, because unbind removes this listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onConfirmButtonClicked();
            }
        });
        target.personalNameLayout = Utils.findRequiredViewAsType(source, R.id.personal_alarm_name_layout, "field 'personalNameLayout'", LinearLayout.class);
        target.setAlarmNarratorsLayout = Utils.findRequiredViewAsType(source, R.id.set_alarm_narrators_layout, "field 'setAlarmNarratorsLayout'", LinearLayout.class);
    }

    /**
     * Clears target before anything else, so a second call hits the check below and throws instead
     * of running the clean-up twice.
     */
    @Override
    public void unbind() {
        SetAlarmFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerViewRadioChannels = null;
        target.recyclerViewAlarmTypes = null;
        target.radioLayout = null;
        target.toneLayout = null;
        target.radioButton = null;
        target.toneButton = null;
        target.selectToneButton = null;
        target.alarmOptionsButton = null;
        target.radioAlarmTypeTV = null;
        target.toneAlarmTypeTV = null;
        target.alarmContentTypeTitle = null;
        target.personalNameAlarm = null;
        target.alarmNarratorsButton = null;
        target.selectedToneTV = null;
        target.narratorTV = null;
        target.radioAlarmTypeIV = null;
        target.toneAlarmTypeIV = null;
        target.wheelHours = null;
        target.wheelMinutes = null;
        target.confirmButton = null;
        target.personalNameLayout = null;
        target.setAlarmNarratorsLayout = null;

        // Listeners are removed through the retained views, because the fragment's fields were
        // nulled just above. Without this, each view would keep a listener that still references
        // the fragment.
        radioButtonView.setOnClickListener(null);
        radioButtonView = null;
        toneButtonView.setOnClickListener(null);
        toneButtonView = null;
        selectToneButtonView.setOnClickListener(null);
        selectToneButtonView = null;
        alarmOptionsButtonView.setOnClickListener(null);
        alarmOptionsButtonView = null;
        narratorsButtonView.setOnClickListener(null);
        narratorsButtonView = null;
        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;
    }
}
