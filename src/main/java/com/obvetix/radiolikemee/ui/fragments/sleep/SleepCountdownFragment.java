/*
 * Runs a sleep countdown screen: it plays the selected stream or sound, counts down the chosen
 * number of minutes on a minute wheel, a seconds label and a progress bar, fades the music volume
 * over the last seconds, and then stops playback. onCreate reads the arguments, and
 * onActivityCreated captures the current channel, play state and volume before it starts playback
 * and the timer. onDestroyView undoes those steps. Turning the wheel cancels the running timer and
 * starts a new one two seconds later with the new minute count. A content observer keeps
 * savedVolume in step with volume changes made by the user, and it is detached while the fade
 * runs.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.commons.CenterZoomLayoutManager;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.music.ViewModelFactories;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.ui.adapters.WheelAdapter;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.views.ResizableProgressBar;
import com.obvetix.ui_controls.controls.SnappingRecyclerView;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

import java.util.Locale;

/**
 * Expects an arguments bundle with a SleepData under "extraSelectedSleep" and a minute count under
 * "extraSleepDuration"; onActivityCreated reads sleepData's type without a null check.
 */
public class SleepCountdownFragment extends BaseMainFragment {
    public static final String TAG = SleepCountdownFragment.class.getSimpleName();

    @BindView(R.id.progressBar)
    ResizableProgressBar progressBar;

    @BindView(R.id.channel_layout_sleep_countdown)
    LinearLayout channelLayout;

    @BindView(R.id.channel_name_sleep_countdown)
    CustomTextView channelName;

    @BindView(R.id.sound_layout_sleep_countdown)
    LinearLayout soundLayout;

    @BindView(R.id.sound_name_sleep_countdown)
    CustomTextView soundName;

    @BindView(R.id.seek_bar_sound_sleep_timer)
    SeekBar seekBar;

    @BindView(R.id.sound_duration_sleep_countdown)
    CustomTextView soundDuration;

    @BindView(R.id.countdown_minutes)
    SnappingRecyclerView countdownMinutes;

    @BindView(R.id.countdown_seconds)
    CustomTextView countdownSeconds;

    @BindView(R.id.play_pause_sleep_countdown)
    ImageView playPauseButton;

    /**
     * Wheel position of the last selection, used as a minute count. It stays -1 until the wheel
     * reports a selection, so onTick never scrolls the wheel before then, because no minute is
     * below -1.
     */
    private int selectedMinute = -1;
    /**
     * Pixel height of one wheel row, used to scroll the wheel for each elapsed minute. It is 190
     * until onViewSelected replaces it with the measured height of the selected view.
     */
    private int wheelItemHeight = 190;
    /**
     * Minutes counted down first. It stays 30 only when there are no arguments, since
     * Bundle.getInt returns 0 for a missing key.
     */
    private int sleepDuration = 30;

    private MusicPlayer playerViewModel;
    private String soundId;
    private SleepData sleepData;
    private Unbinder unbinder;
    private CountDownTimer countDownTimer;
    /**
     * Holds the delayed restarts posted by wheel selections; onDestroyView removes all of them so
     * none starts a timer after the views are gone.
     */
    private final android.os.Handler restartHandler = new android.os.Handler();

    /**
     * Set true by the first onTick and false when a selection cancels the timer or the timer
     * finishes; startTimer creates no timer while it is true.
     */
    private Boolean isTimerRunning = false;
    private Boolean isVolumeObserverRegistered = false;
    private AudioManager audioManager;
    /**
     * Music stream volume to restore after the fade and on teardown: captured in
     * onActivityCreated, then refreshed by volumeObserver.
     */
    private int savedVolume;
    /**
     * Last reported playback position in ms, saved under soundId on pause and in onDestroyView.
     */
    private int playbackPosition;
    /**
     * Channel and play state from before this screen started playback; onDestroyView restores
     * them.
     */
    private String savedChannelId;
    private boolean wasPlaying;

    public static BaseMainFragment newInstance(Bundle args) {
        SleepCountdownFragment fragment = new SleepCountdownFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SnappingRecyclerView.OnViewSelectedListener wheelSelectedListener = new SnappingRecyclerView.OnViewSelectedListener() {
        @Override
        public void onViewSelected(View view, int position) {
            // The volume observer is registered on the first selection, so user volume changes are
            // tracked only from then on.
            if (!isVolumeObserverRegistered) {
                com.facebook.FacebookSdk.getApplicationContext().getContentResolver().registerContentObserver(
                        android.provider.Settings.System.CONTENT_URI, true,
                        volumeObserver);
                isVolumeObserverRegistered = true;
            }
            Logger.log("onViewSelected - wheel");
            selectedMinute = position;
            wheelItemHeight = view.getHeight();
            // Stops the running countdown and resets the bar to full and the seconds to :00 while
            // the user is still choosing.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                isTimerRunning = false;
                if (progressBar != null)  progressBar.setProgress(100);
                if (countdownSeconds != null)  countdownSeconds.setText(":00");
            }
            // The lambda reads selectedMinute when it runs two seconds later, not when it was
            // posted; onDestroyView drops it.
            restartHandler.postDelayed(
                    () -> startTimer(selectedMinute), 2000);
        }

        @Override
        public void onSelectionCleared() {
            SnappingRecyclerView.OnViewSelectedListener.super.onSelectionCleared();
        }
    };

    /**
     * Any change under the system settings URI, which includes volume changes, re-reads the music
     * stream volume into savedVolume.
     */
    private ContentObserver volumeObserver =
            new ContentObserver(new android.os.Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (audioManager != null) {
                savedVolume = audioManager.getStreamVolume(
                        AudioManager.STREAM_MUSIC);
            }
        }
    };

    /**
     * Converts minutes to milliseconds and starts a timer that ticks every second; for example, 30
     * gives 1,800,000 ms. While a timer is marked running, the call does nothing.
     */
    private void startTimer(int minutes) {
        Logger.log("Sleep", "startTimer: " + minutes);
        long millisInFuture = (minutes * 60 * 1000);
        if (!isTimerRunning) {
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                public void onTick(long millisUntilFinished) {
                    try {
                        isTimerRunning = true;
                        // Whole seconds and whole minutes left: 1,799,000 ms gives 1799 s and
                        // minute 29, shown as :59, with progress of about 99.9 percent that the
                        // cast cuts to 99.
                        long seconds = millisUntilFinished / 1000;
                        int minute = (int) seconds/ 60;
                        float progress =  ((float) millisUntilFinished
                                / millisInFuture) * 100;

                        if (progressBar != null) {
                            progressBar.setProgress((int) progress);
                        }
                        if (countdownSeconds != null) {
                            // Show ":00" for the first seconds of the
                            // starting minute
                            countdownSeconds.setText(minute != 0 &&
                                    minutes == minute && seconds % 60 < 3 ?
                                ":00" : ":" + String.format(Locale.US, "%02d",
                                seconds % 60));
                        }
                        // Fade out the volume in the last seconds
                        // of the last minute
                        if (minute == 0 && seconds % 60 < 6) {
                            // Detaching the observer before lowering the volume keeps the fade's
                            // own changes out of savedVolume, so onFinish restores the level from
                            // before the fade.
                            if (isVolumeObserverRegistered) {
                                com.facebook.FacebookSdk.getApplicationContext().getContentResolver()
                                        .unregisterContentObserver(
                                                volumeObserver);
                                isVolumeObserverRegistered = false;
                            }
                            // Each tick removes the current volume divided by the seconds left: a
                            // volume of 10 with 5 s left becomes 8, then 6, 4, 2 and 0 at 1 s.
                            // audioManager must already be set by onActivityCreated.
                            int startVolume = audioManager.getStreamVolume(
                                    AudioManager.STREAM_MUSIC);
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC,
                                    startVolume == 0 ? 0 : startVolume -
                                            (startVolume) /
                                            (int)(seconds % 60), 0);
                        }
                        // Once a whole minute has passed, scrolls the wheel back by one row height
                        // per elapsed minute and selects the new minute. For example,
                        // selectedMinute 30 and minute 29 scroll by -190 px with the default
                        // height.
                        if (minute < selectedMinute &&
                                countdownMinutes != null) {
                            countdownMinutes.scrollByPixels(-(wheelItemHeight *
                                    (selectedMinute - minute)));
                            selectedMinute = minute;
                            countdownMinutes.setSelectedPosition(
                                    selectedMinute);
                        }
                    } catch (ArithmeticException e) {
                        // Division by zero once the remaining seconds reach zero
                    }
                }

                // Stops both sound and stream, restores savedVolume and re-attaches the volume
                // observer so later user changes are tracked again; the view fields are
                // null-checked because unbind sets them to null.
                public void onFinish() {
                    Logger.log("onFinish countdown");
                    if (countdownMinutes != null)
                        countdownMinutes.setSelectedPosition(0);
                    if (countdownSeconds != null)
                        countdownSeconds.setText(":00");
                    if (progressBar != null)
                        progressBar.setProgress(0);
                    isTimerRunning = false;
                    playerViewModel.stopSound();
                    playerViewModel.stopStream();
                    if (audioManager != null) {
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, savedVolume, 0);
                    }
                    if (!isVolumeObserverRegistered) {
                        com.facebook.FacebookSdk.getApplicationContext().getContentResolver().registerContentObserver(
                                android.provider.Settings.System.CONTENT_URI,
                                true,
                                volumeObserver);
                        isVolumeObserverRegistered = true;
                    }
                }
            }.start();
        }
    }

    /**
     * Reloads sleepData and sleepDuration from the arguments, overwriting the values set in
     * onCreate, and reports whether the type is "stream". Throws IllegalArgumentException when
     * there are no arguments.
     */
    public Boolean isStreamSleep() {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("Argument passed to this fragment should not be null");
        }
        sleepData = args.getParcelable("extraSelectedSleep");
        sleepDuration = args.getInt("extraSleepDuration");
        return sleepData.getType().equals("stream");
    }


    /**
     * Shows the channel row and starts the channel by its id.
     */
    private void showChannelView() {
        soundLayout.setVisibility(View.GONE);
        channelLayout.setVisibility(View.VISIBLE);
        channelName.setText(sleepData.getTitle());
        playerViewModel.playChannel(sleepData.getChannelId());
    }

    /**
     * Shows the sound row, starts the sound from its URL and seeks to the position stored for
     * soundId, so soundId has to be set before this runs.
     */
    private void showSoundView() {
        soundLayout.setVisibility(View.VISIBLE);
        channelLayout.setVisibility(View.GONE);
        soundName.setText(sleepData.getTitle());
        playerViewModel.playSound(sleepData.getUrl());
        playerViewModel.seekTo(playerViewModel.getSoundPosition(soundId));
    }

    /**
     * "episode" and "static" both use the sound view; any other type changes no view and starts
     * nothing.
     */
    private void setupPlayerMode(String playerMode) {
        switch (playerMode) {
            case "stream":
                showChannelView();
                break;
            case "episode":
                showSoundView();
                break;
            case "static":
                showSoundView();
                break;
            default:
                break;
        }
    }

    /**
     * Teardown order: stop the timer, its pending restart and volume tracking, save the sound
     * position, restore the earlier channel (playing it only if it was playing before), restore
     * the volume, and unbind the views last.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        restartHandler.removeCallbacksAndMessages(null);
        if (isVolumeObserverRegistered) {
            com.facebook.FacebookSdk.getApplicationContext().getContentResolver().unregisterContentObserver(
                    volumeObserver);
        }
        playerViewModel.stopSound();
        playerViewModel.releaseSound();
        // Saves the last position received from the progress observer, after the sound has been
        // stopped.
        if (soundId != null) {
            playerViewModel.saveSoundPosition(soundId, playbackPosition);
        }
        if (savedChannelId != null) {
            if (wasPlaying) {
                playerViewModel.playChannel(savedChannelId);
            } else {
                playerViewModel.selectChannel(savedChannelId);
            }
        } else {
            // No channel was current before this screen, so the one it may have started is
            // cleared.
            playerViewModel.clearChannel();
        }
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        unbinder.unbind();
    }

    @OnClick(R.id.play_pause_sleep_countdown)
    void onPlayPauseClicked() {
        // The button's icon changes through the playing-state observer set up in
        // onActivityCreated, not here.
        playerViewModel.togglePlayPause();
    }

    /**
     * Formats milliseconds as mm:ss, with minutes wrapping at 60; 125,000 gives 02:05, and
     * 3,725,000 also gives 02:05.
     */
    private String formatTime(long duration) {
        return String.format(Locale.US, "%02d:%02d", duration / 60000 % 60, duration / 1000 % 60);
    }

    /**
     * Swaps the button drawable to match the play state and, on pause, stores the current playback
     * position under soundId.
     */
    private void updatePlayPauseIcon(boolean playing) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (playing) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(activity, 2131231483));
        } else {
            if (soundId != null) {
                playerViewModel.saveSoundPosition(soundId, playbackPosition);
            }
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(activity, 2131231489));
        }
    }

    /**
     * Shows the given milliseconds in the duration label; both callers pass the current position.
     */
    private void updateDurationText(long duration) {
        soundDuration.setText(formatTime(duration));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sleepData = args.getParcelable("extraSelectedSleep");
            sleepDuration = args.getInt("extraSleepDuration");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        playbackPosition = 0;
        // Saved playback positions are keyed by episode id for episodes and by sound id for every
        // other type.
        soundId = sleepData.getType().equals("episode") ? sleepData.getEpisodeId() : sleepData.getSoundId();
        // The player is scoped to the activity, so its channel and state outlive this fragment.
        playerViewModel = ViewModelProviders.of(activity, ViewModelFactories.provideFactory(activity)).get(MusicPlayer.class);
        // Channel and play state are read before setupPlayerMode starts playback, so onDestroyView
        // can restore what ran before.
        savedChannelId = playerViewModel.getCurrentChannelId();
        wasPlaying = playerViewModel.isPlaying();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setupPlayerMode(sleepData.getType());
        // The wheel is scrolled to sleepDuration as a position, matching startTimer's use of the
        // same number as minutes.
        setupWheel(getContext(), countdownMinutes, wheelSelectedListener, sleepDuration);
        startTimer(sleepDuration);
        // Each progress update stores the position for later saving and sets the seek bar range to
        // the track duration in ms.
        playerViewModel.getProgress().observe(this, track -> {
            int progress = (int) track.getPosition();
            playbackPosition = progress;
            seekBar.setMax((int) track.getDuration());
            seekBar.setProgress(progress);
            updateDurationText(track.getPosition());
        });
        playerViewModel.getPlayingState().observe(
                this, this::updatePlayPauseIcon);
        // Only a finished drag seeks the player, so moving the thumb does not seek at every step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Empty method
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Empty method
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playerViewModel.seekTo(seekBar.getProgress());
                updateDurationText(seekBar.getProgress());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handle button activities
        if (item.getItemId() == android.R.id.home) {
            // back button
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows no options.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(de.antennemv.extra.R.layout.fragment_sleep_countdown, container, false);

        // The unbinder is kept for onDestroyView, which calls it as its last step.
        unbinder = ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    // Wheel Functions
    private void setupWheel(Context context, SnappingRecyclerView wheel,
            SnappingRecyclerView.OnViewSelectedListener listener, final int position) {
        wheel.setOrientation(SnappingRecyclerView.Orientation.VERTICAL);
        wheel.setHasFixedSize(true);
        wheel.setLayoutManager(new CenterZoomLayoutManager(context,
                RecyclerView.VERTICAL, false, false));
        // Rows come from AlarmUtils.minuteOptions(); positions in it are read as minute counts.
        wheel.setAdapter(new WheelAdapter(context, AlarmUtils.minuteOptions(),
                false, true));
        wheel.setOnViewSelectedListener(listener);
        // Scrolls to the start position only on the first layout, when the rows can be positioned,
        // then removes itself and shows the wheel.
        wheel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                wheel.getLayoutManager().scrollToPosition(position);
                wheel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                wheel.setVisibility(View.VISIBLE);
            }

        });
    }
}
