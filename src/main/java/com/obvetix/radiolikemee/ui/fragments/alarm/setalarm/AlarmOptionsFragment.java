/*
 * Runs the alarm options screen: a volume seek bar scaled to the device's music-stream maximum,
 * plus vibration and snooze toggles, all seeded from the arguments bundle that newInstance builds.
 * onCreateView binds the views, then fills them in, then attaches listeners, and only after that
 * dims any disabled option. Each toggle change re-runs the dimming. The public getters read the
 * live widgets, and fall back to defaults once onDestroyView has unbound and nulled them.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.setalarm;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class AlarmOptionsFragment extends BaseMainFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Keys shared by newInstance, which writes the bundle, and onCreateView, which reads it back.
     */
    private static final String ARG_VOLUME = "arg_volume";
    private static final String ARG_VIBRATION = "arg_vibration";
    private static final String ARG_SNOOZE = "arg_snooze";

    @BindView(R.id.seek_bar_volume) SeekBar volumeBar;
    @BindView(R.id.vibration_toggle_button) ToggleButton vibrationToggle;
    @BindView(R.id.sleep_toggle_button) ToggleButton snoozeToggle;

    @BindView(R.id.sleep_title) CustomTextView snoozeTitle;
    @BindView(R.id.vibration_title) CustomTextView vibrationTitle;

    @BindView(R.id.sleep_text) CustomTextView snoozeText;
    @BindView(R.id.vibration_text) CustomTextView vibrationText;

    private Unbinder unbinder;
    /**
     * Half the stream maximum, set in onCreateView; it stays 0 until then, so getVolume called
     * before the view exists returns 0.
     */
    private int defaultVolume;

    /**
     * vibration and snooze must not be null, because putBoolean unboxes them and a null Boolean
     * throws NullPointerException.
     */
    public static BaseMainFragment newInstance(int volume, Boolean vibration, Boolean snooze) {
        Bundle args = new Bundle();
        args.putInt(ARG_VOLUME, volume);
        args.putBoolean(ARG_VIBRATION, vibration);
        args.putBoolean(ARG_SNOOZE, snooze);
        AlarmOptionsFragment fragment = new AlarmOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_options, container, false);
        // Must run before any bound field is touched; the returned Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // The seek bar range matches the music stream's range; for example, a maximum of 15 gives
        // a default of 7 by integer division.
        int max = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setMax(max);
        defaultVolume = max / 2;
        // A bundle that lacks the volume key yields 0 rather than the default.
        volumeBar.setProgress(getArguments() != null ? getArguments().getInt(ARG_VOLUME) : defaultVolume);

        // With no getArguments(), both options start switched on.
        vibrationToggle.setChecked(getArguments() == null || getArguments().getBoolean(ARG_VIBRATION));
        // The listener is set after setChecked so the initial state fires no callback;
        // updateViewAlphas is called once explicitly below instead.
        vibrationToggle.setOnCheckedChangeListener(this);
        snoozeToggle.setChecked(getArguments() == null || getArguments().getBoolean(ARG_SNOOZE));
        snoozeToggle.setOnCheckedChangeListener(this);

        updateViewAlphas();

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        updateViewAlphas();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item so this screen shows an empty options menu; the home button still
        // reaches onOptionsItemSelected.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // The Up/home button acts like Back, and the event still falls through to super
                // for the return value.
                getActivity().onBackPressed();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, which is what the getters' null checks detect.
        unbinder.unbind();
    }

    /**
     * When unbound, these fall back to the same defaults used when no getArguments() is present.
     */
    public boolean isVibrationEnabled() {
        return vibrationToggle == null || vibrationToggle.isChecked();
    }

    public boolean isSnoozeEnabled() {
        return snoozeToggle == null || snoozeToggle.isChecked();
    }

    public int getVolume() {
        return volumeBar != null ? volumeBar.getProgress() : defaultVolume;
    }

    // Dims the views of an option that is switched off.
    private void updateViewAlphas() {
        // A switched-on option is drawn at full opacity (1) and a switched-off one at 0.3,
        // covering its title, text and toggle.
        boolean isSnoozeEnabled = snoozeToggle.isChecked();
        boolean isVibrationEnabled = vibrationToggle.isChecked();
        snoozeTitle.setAlpha(isSnoozeEnabled ? 1f : 0.3f);
        snoozeText.setAlpha(isSnoozeEnabled ? 1f : 0.3f);
        snoozeToggle.setAlpha(isSnoozeEnabled ? 1f : 0.3f);
        vibrationTitle.setAlpha(isVibrationEnabled ? 1f : 0.3f);
        vibrationText.setAlpha(isVibrationEnabled ? 1f : 0.3f);
        vibrationToggle.setAlpha(isVibrationEnabled ? 1f : 0.3f);
    }
}
