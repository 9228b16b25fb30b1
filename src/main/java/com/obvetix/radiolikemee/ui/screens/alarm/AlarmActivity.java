/*
 * Full-screen alarm screen that shows over the lock screen, displays the current time and the
 * alarm's title, and offers stop and snooze buttons. The alarm arrives as a parcelable extra in
 * the starting intent or in a later one delivered to onNewIntent. Stop and snooze are sent to
 * AlarmService; a receiver held from onCreate to onDestroy reacts to the service's stopped and
 * snoozed broadcasts by opening the intro or finishing. A second receiver held from onStart to
 * onStop refreshes the clock each minute.
 */
package com.obvetix.radiolikemee.ui.screens.alarm;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvetix.radiolikemee.WakeScreenActivity;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.services.AlarmService;
import com.obvetix.radiolikemee.ui.dialogs.MessageDialog;
import com.obvetix.radiolikemee.ui.intro.IntroActivity;
import com.obvetix.ui_controls.controls.fonts.CustomButton;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

import java.util.Calendar;
import java.util.Locale;

public class AlarmActivity extends WakeScreenActivity {

  @BindView(R.id.welcome_message_alarm_preview) protected CustomTextView welcomeText;

  @BindView(R.id.stop_button_alarm_preview) protected CustomButton stopButton;

  @BindView(R.id.snooze_button_alarm_preview) protected LinearLayout snoozeButton;

  @BindView(R.id.time_alarm_preview) protected CustomTextView time;

  /**
   * Time ticks arrive once a minute; the action check ignores anything else delivered here.
   */
  private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (TextUtils.equals(intent.getAction(), Intent.ACTION_TIME_TICK)) {
        updateTimeText();
      }
    }
  };

  /**
   * Stopped opens the intro screen and snoozed finishes this activity; a null or other action is
   * ignored.
   */
  private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action != null) {
        switch (action) {
          case AlarmService.ACTION_ALARM_STOPPED:
            openIntro();
            break;
          case AlarmService.ACTION_ALARM_SNOOZED:
            finish();
        }
      }
    }
  };

  /**
   * On O_MR1 and later the activity methods show it over the lock screen, turn the screen on and
   * request keyguard dismissal; older versions add the matching window flags instead.
   */
  private void registerAlarmWindowFlags() {
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true);
      setTurnScreenOn(true);
      KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
      if (keyguardManager != null) {
        keyguardManager.requestDismissKeyguard(this, null);
      }
    } else {
      int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
          | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
          | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
      this.getWindow().addFlags(flags);
    }
  }

  private void openIntro() {
    IntroActivity.startIntro(this);
  }

  /**
   * Formats hours and minutes with two digits on a 24-hour clock, e.g. 7:05 in the morning becomes
   * 07:05.
   */
  private void updateTimeText() {
    Calendar calendar = Calendar.getInstance(Locale.US);
    int hours = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);
    time.setText(String.format(Locale.getDefault(), "%02d:%02d", hours, minutes));
  }

  /**
   * Without an alarm extra the screen keeps its current text and snooze visibility; snooze shows
   * only when the alarm's flag is exactly true, so null hides it.
   */
  private void handleAlarmIntent(Intent intent) {
    Alarm alarm = intent.getParcelableExtra("ARG_ALARM");
    if (alarm != null) {
      showWelcomeText(alarm);
      snoozeButton.setVisibility(Boolean.TRUE.equals(alarm.getSnoozeEnabled()) ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_alarm);
    ButterKnife.bind(this);
    registerAlarmWindowFlags();
    // Set once here because tick broadcasts only arrive when the minute changes.
    updateTimeText();

    handleAlarmIntent(getIntent());

    // Registered until onDestroy so a stop or snooze triggered elsewhere still closes this screen
    // while it is in the background.
    IntentFilter intentFilter = new IntentFilter(AlarmService.ACTION_ALARM_STOPPED);
    intentFilter.addAction(AlarmService.ACTION_ALARM_SNOOZED);
    this.registerReceiver(alarmReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(alarmReceiver);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleAlarmIntent(intent);
  }

  @OnClick(R.id.snooze_button_alarm_preview) protected void onSnoozeButtonClicked() {
    // Disabled before the service call so further taps are ignored; the activity finishes when the
    // confirmation dialog is dismissed.
    snoozeButton.setEnabled(false);
    AlarmService.snoozeAlarm(this);
    showAlarmDialog(1, getResources().getString(R.string.snooze_message),
        (requestCode, resultCode) -> finish());
  }

  @Override public void onStart() {
    super.onStart();
    registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
  }

  @Override public void onStop() {
    super.onStop();
    unregisterReceiver(timeTickReceiver);
  }

  @OnClick(R.id.stop_button_alarm_preview) protected void onStopButtonClicked() {
    // Disabled before stopping so a second tap does not stop the alarm or open the intro again.
    stopButton.setEnabled(false);
    AlarmService.stopAlarm(this);
    openIntro();
  }

  private void showWelcomeText(Alarm alarm) {
    welcomeText.setText(AlarmUtils.buildNotificationTitle(this, alarm));
  }

  /**
   * Skipped while the activity is finishing; the current time in the tag keeps each dialog's tag
   * distinct.
   */
  public void showAlarmDialog(int dialogID, String message,
                              MessageDialog.DismissListener dismissListener) {
    if (!isFinishing()) {
      MessageDialog messageDialog = MessageDialog.newInstance(dialogID, message);
      messageDialog.setDismissListener(dismissListener);
      messageDialog.show(getSupportFragmentManager(), "Dialog" + System.currentTimeMillis());
    }
  }

}
