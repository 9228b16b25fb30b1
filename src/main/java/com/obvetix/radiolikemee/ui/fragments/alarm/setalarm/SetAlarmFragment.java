/*
 * Creates or edits a repeating wake-up alarm, either a radio alarm with a channel and optional
 * narrator, or a tone alarm. onCreateView reads an optional alarm to edit from the arguments and
 * seeds the fields from it: type, weekdays, channel, volume, vibrate and snooze. It then hands the
 * hour and minute wheels to the presenter and asks it to load start-page sections, which come back
 * through onSectionsLoaded to fill the channel grid. Wheel snaps, weekday toggles, content-type
 * chips, channel clicks and results from the tone and narrator screens only update fields held
 * here. Saving sorts weekdays, computes the next occurrence, checks lead time, builds an Alarm and
 * passes it to the presenter for validation, whose reply in onAlarmResult triggers the actual
 * save.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.setalarm;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.GravitySnapHelper;
import com.obvetix.radiolikemee.commons.UiUtils;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.model.AlarmType;
import com.obvetix.radiolikemee.model.ChannelItem;
import com.obvetix.radiolikemee.model.HomeSection;
import com.obvetix.radiolikemee.model.Narrator;
import com.obvetix.radiolikemee.model.Tone;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.ui.adapters.AlarmChannelDataAdapter;
import com.obvetix.radiolikemee.ui.adapters.AlarmTypesAdapter;
import com.obvetix.radiolikemee.ui.adapters.WheelAdapter;
import com.obvetix.radiolikemee.ui.dialogs.MessageDialog;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.narrators.NarratorResultReceiver;
import com.obvetix.radiolikemee.ui.fragments.alarm.narrators.NarratorsFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.tones.SelectToneFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.tones.ToneResultReceiver;
import com.obvetix.radiolikemee.ui.views.RectangleTextView;
import com.obvetix.regiocastapi.model.profile.ProfileResponseData;
import com.obvetix.ui_controls.controls.SnappingRecyclerView;
import com.obvetix.ui_controls.controls.fonts.CustomDrawableButton;
import com.obvetix.ui_controls.controls.fonts.CustomEditText;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SetAlarmFragment extends BaseMainFragment implements SetAlarmView, RectangleTextView.OnSelectionListener,
        AlarmChannelDataAdapter.ChannelClickListener, NarratorResultReceiver.NarratorListener, ToneResultReceiver.ToneListener, AlarmTypesAdapter.AlarmTypeListener {

  /**
   * Argument key for an Alarm parcelable to edit; when absent or null the screen creates a new
   * alarm.
   */
  private static final String SELECTED_ALARM = "selected_alarm";
  /**
   * Passed as parcelables to the narrator and tone screens so their picks come back through
   * onNarratorSelected and onToneSelected; their listeners are cleared in onDestroyView.
   */
  private NarratorResultReceiver narratorReceiver;
  private ToneResultReceiver toneReceiver;

  /**
   * The two wheel fields can be replaced later by setWheelAdapter when the presenter reports the
   * adapter it built.
   */
  @BindView(R.id.wheel_view_hours)
  SnappingRecyclerView wheelHours;

  @BindView(R.id.wheel_view_minutes)
  SnappingRecyclerView wheelMinutes;

  @BindView(R.id.radio_alarm_type_text_view)
  CustomTextView radioAlarmTypeTV;

  @BindView(R.id.tone_alarm_type_text_view)
  CustomTextView toneAlarmTypeTV;

  @BindView(R.id.radio_alarm_type_image_view)
  ImageView radioAlarmTypeIV;

  @BindView(R.id.tone_alarm_type_image_view)
  ImageView toneAlarmTypeIV;

  @BindView(R.id.selected_tone_text_view)
  CustomTextView selectedToneTV;

  @BindView(R.id.alarm_narrators_text_view)
  CustomTextView narratorTV;

  @BindView(R.id.alarm_content_type_recycler_view)
  RecyclerView recyclerViewAlarmTypes;

  @BindView(R.id.alarm_channel_recycler_view)
  RecyclerView recyclerViewRadioChannels;

  @BindView(R.id.alarm_narrators_button)
  RelativeLayout alarmNarratorsButton;
  @BindView(R.id.select_tone_button_set_alarm)
  RelativeLayout selectToneButton;
  @BindView(R.id.alarm_options_button)
  RelativeLayout alarmOptionsButton;

  @BindView(R.id.personal_name_alarm)
  CustomEditText personalNameAlarm;

  @BindView(R.id.personal_alarm_name_layout)
  LinearLayout personalNameLayout;
  @BindView(R.id.set_alarm_narrators_layout)
  LinearLayout setAlarmNarratorsLayout;
  @BindView(R.id.alarm_content_type_title)
  CustomTextView alarmContentTypeTitle;


  @BindView(R.id.radio_button_set_alarm)
  LinearLayout radioButton;

  @BindView(R.id.tone_button_set_alarm)
  LinearLayout toneButton;

  @BindView(R.id.confirm_button_alarm_clock)
  CustomDrawableButton confirmButton;

  @BindView(R.id.set_alarm_radio_layout)
  View radioLayout;

  @BindView(R.id.set_alarm_tone_layout)
  View toneLayout;

  private AlarmPresenter presenter;
  private WheelAdapter hoursAdapter;
  private WheelAdapter minutesAdapter;
  private Unbinder unbinder;
  /**
   * 0 means radio alarm and 1 tone alarm; isValidTime rejects any other value.
   */
  private int alarmType = 0;
  private int iconWidth = 0;
  private int iconHeight = 0;
  private Tone selectedTone;
  private Narrator selectedNarrator;
  /**
   * Wheel indices as last snapped; -1 means the user never scrolled, and saveAlarm then falls back
   * to the current hour and minute rather than reading the wheel.
   */
  private int hoursIndex = -1;
  private int minutesIndex = -1;
  /**
   * Alarm options seeded in onCreateView and overwritten by setAlarmOptions when the options
   * screen reports back.
   */
  private int volume;
  private Boolean vibrateEnabled;
  private Boolean snoozeEnabled;
  private Alarm editedAlarm;

  /**
   * Filled from the "alarmchannels" section; buildAlarm searches it to copy station details for
   * channelFlowId.
   */
  private ArrayList<ChannelItem> channelItems = new ArrayList<>();
  /**
   * Flow id of the chosen channel; when null, buildAlarm sets no channel or station fields.
   */
  private String channelFlowId;
  private String postalCode;
  /**
   * Handed by reference to AlarmTypesAdapter and toggled in onAlarmTypeClicked, so the adapter and
   * the saved alarm see the same list.
   */
  private ArrayList<String> selectedTypes = new ArrayList<>();
  /**
   * Day strings toggled by onSelectionChanged; when editing, this is the list returned by the
   * edited alarm.
   */
  private ArrayList<String> selectedWeekdays = new ArrayList<>();

  private String defaultName;

  /**
   * Positions are reduced modulo the option count so a repeating wheel maps back to one option,
   * e.g. with 24 hour options position 50 gives index 2; saveAlarm uses the index directly as the
   * hour.
   */
  private SnappingRecyclerView.OnSnapListener hoursScrollListener = new SnappingRecyclerView.OnSnapListener() {
    @Override
    public void onItemSnapped(View view, int position) {
      hoursIndex = position % AlarmUtils.hourOptions().size();
    }

    @Override
    public void onScrolling() {
      // do nothing
    }
  };

  /**
   * Same modulo reduction for minutes: with 60 options, position 125 maps to 5.
   */
  private SnappingRecyclerView.OnSnapListener minutesScrollListener = new SnappingRecyclerView.OnSnapListener() {
    @Override
    public void onItemSnapped(View view, int position) {
      minutesIndex = position % AlarmUtils.minuteOptions().size();
    }

    @Override
    public void onScrolling() {
      // do nothing
    }
  };

  /**
   * The args may carry SELECTED_ALARM and "selected_channel_flow_id", both read in onCreateView.
   */
  public static BaseMainFragment newInstance(Bundle args) {
    SetAlarmFragment fragment = new SetAlarmFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is not invoked and the done item never appears.
    setHasOptionsMenu(true);
  }

  /**
   * Each of the seven day views reports taps to onSelectionChanged, which keeps selectedWeekdays
   * in step with what is highlighted.
   */
  private void setWeekdayListeners(View view) {
    RectangleTextView monday = view.findViewById(R.id.alarm_weekday_monday);
    monday.setOnSelectionListener(this);

    RectangleTextView tuesday = view.findViewById(R.id.alarm_weekday_tuesday);
    tuesday.setOnSelectionListener(this);

    RectangleTextView wednesday = view.findViewById(R.id.alarm_weekday_wednesday);
    wednesday.setOnSelectionListener(this);

    RectangleTextView thursday = view.findViewById(R.id.alarm_weekday_thursday);
    thursday.setOnSelectionListener(this);

    RectangleTextView friday = view.findViewById(R.id.alarm_weekday_friday);
    friday.setOnSelectionListener(this);

    RectangleTextView saturday = view.findViewById(R.id.alarm_weekday_saturday);
    saturday.setOnSelectionListener(this);

    RectangleTextView sunday = view.findViewById(R.id.alarm_weekday_sunday);
    sunday.setOnSelectionListener(this);
  }

  /**
   * Radio mode is chosen only for 0; any other value selects tone mode and stores 1. Radio mode
   * shows the channel section and, when the showNarratorAlarmSetting resource is true, the name
   * and narrator sections; tone mode hides those three and shows the tone picker.
   */
  private void selectAlarmType(int type) {
    if (type == 0) {
      radioButton.setBackgroundResource(R.drawable.selector_button_blue_border_fill);
      toneButton.setBackgroundResource(R.drawable.selector_button_blue_border);
      radioAlarmTypeIV.setImageResource(R.drawable.radio_selected_ic);
      toneAlarmTypeIV.setImageResource(R.drawable.not_selected_ic);
      radioAlarmTypeTV.setTextAppearanceWithFont(R.style.p12_c01);
      toneAlarmTypeTV.setTextAppearanceWithFont(R.style.p12_c05);
      alarmType = 0;
      radioLayout.setVisibility(View.VISIBLE);
      toneLayout.setVisibility(View.GONE);
      int visibility = getResources().getBoolean(R.bool.showNarratorAlarmSetting) ? View.VISIBLE : View.GONE;
      personalNameLayout.setVisibility(visibility);
      setAlarmNarratorsLayout.setVisibility(visibility);
    } else {
      radioButton.setBackgroundResource(R.drawable.selector_button_blue_border);
      toneButton.setBackgroundResource(R.drawable.selector_button_blue_border_fill);
      radioAlarmTypeIV.setImageResource(R.drawable.radio_not_selected_ic);
      toneAlarmTypeIV.setImageResource(R.drawable.selected_ic);
      radioAlarmTypeTV.setTextAppearanceWithFont(R.style.p12_c05);
      toneAlarmTypeTV.setTextAppearanceWithFont(R.style.p12_c01);
      alarmType = 1;
      radioLayout.setVisibility(View.GONE);
      toneLayout.setVisibility(View.VISIBLE);
      personalNameLayout.setVisibility(View.GONE);
      setAlarmNarratorsLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Called after opening a sub-screen so the name field's keyboard and focus do not linger behind
   * it.
   */
  private void hideKeyboard() {
    UiUtils.hideKeyboard(personalNameAlarm);
    personalNameAlarm.clearFocus();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_set_alarm, container, false);
    // Binding must happen before any bound field is used below; the unbinder is released in
    // onDestroyView.
    unbinder = ButterKnife.bind(this, view);
    // Below Lollipop, TLS 1.2 is enabled explicitly before the presenter makes network requests.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
      NetworkUtils.enableTls12(getActivity());
    }

    // One resource flag controls the name, narrator and content-type sections together.
    int visibility = getResources().getBoolean(R.bool.showNarratorAlarmSetting) ? View.VISIBLE : View.GONE;
    setAlarmNarratorsLayout.setVisibility(visibility);
    personalNameLayout.setVisibility(visibility);
    alarmContentTypeTitle.setVisibility(visibility);
    recyclerViewAlarmTypes.setVisibility(visibility);

    Bundle args = getArguments();
    if (args != null) {
      // Values from the edited alarm replace the defaults; a channel id passed separately in the
      // arguments wins over the alarm's own.
      editedAlarm = args.getParcelable(SELECTED_ALARM);
      if (editedAlarm != null) {
        alarmType = editedAlarm.getAlarmType();
        selectedWeekdays = editedAlarm.getWeekdays();
        if (editedAlarm.getChannelFlowId() != null) {
          channelFlowId = this.editedAlarm.getChannelFlowId();
        }
        selectedTypes = this.editedAlarm.getContentTypes();
      }
      if (args.getString("selected_channel_flow_id") != null) {
        channelFlowId = args.getString("selected_channel_flow_id");
      }
    }

    AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    if (editedAlarm != null) {
      // Missing values fall back: volume to half the music stream maximum (max 15 gives 7 by
      // integer division), vibrate and snooze to AlarmDefaults.
      volume = editedAlarm.getVolume() != null ? editedAlarm.getVolume() : manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
      vibrateEnabled = editedAlarm.getVibrate() != null ? editedAlarm.getVibrate() :
              AlarmDefaults.defaultVibrate(inflater.getContext());
      snoozeEnabled = editedAlarm.getSnoozeEnabled() != null ? editedAlarm.getSnoozeEnabled() :
              AlarmDefaults.defaultSnooze(inflater.getContext());
      personalNameAlarm.setText(editedAlarm.getPersonalName());
    } else {
      // For a new alarm the name field is prefilled with the profile name when logged in, and
      // vibrate and snooze start enabled.
      if (ApiService.obtain(getActivity()).isLoggedIn()) {
        ProfileResponseData profileData = UserPreferences.getInstance(getActivity()).getProfile();
        if (profileData != null) {
          personalNameAlarm.setText(profileData.getName());
        }
      }
      volume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
      vibrateEnabled = true;
      snoozeEnabled = true;
    }

    // Tile size for channel and content-type icons, converted from a dp integer resource to
    // pixels.
    iconWidth = NetworkUtils.dpToPx(getActivity(),
            getActivity().getResources().getInteger(R.integer.station_size_small));
    iconHeight = NetworkUtils.dpToPx(getActivity(),
            getActivity().getResources().getInteger(R.integer.station_size_small));

    // Each Handler binds to the thread running onCreateView, the main thread, so receiver
    // callbacks can touch views.
    narratorReceiver = new NarratorResultReceiver(new Handler());
    narratorReceiver.setListener(this);
    toneReceiver = new ToneResultReceiver(new Handler());
    toneReceiver.setListener(this);
    androidx.recyclerview.widget.SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);

    recyclerViewRadioChannels.setHasFixedSize(true);
    // Channels are laid out in two rows that scroll horizontally.
    recyclerViewRadioChannels.setLayoutManager(new GridLayoutManager(getContext(), 2, LinearLayoutManager.HORIZONTAL, false));
    recyclerViewAlarmTypes.setHasFixedSize(true);
    recyclerViewAlarmTypes.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    // Content-type chips snap to their start edge after scrolling.
    snapHelper.attachToRecyclerView(recyclerViewAlarmTypes);

    Bundle presenterArgs = new Bundle();
    postalCode = UserPreferences.getInstance(getContext()).getZipCode();
    presenterArgs.putString("postalCode", postalCode);
    // The presenter receives the edited alarm, possibly null, and the zip code from preferences;
    // the same postalCode is later written into the alarm.
    presenter = new SetAlarmPresenterImpl(this, new AlarmRepository(getRequestTag()), getActivity(), presenterArgs, editedAlarm, getRequestTag());
    // Wheels start at the edited alarm's time or the current time; the adapter fields are still
    // null here and are filled through setWheelAdapter.
    presenter.setupWheel(getContext(), wheelHours, hoursAdapter, hoursScrollListener, editedAlarm != null ? editedAlarm.getHour() : AlarmUtils.currentHour());
    presenter.setupWheel(getContext(), wheelMinutes, minutesAdapter, minutesScrollListener, editedAlarm != null ? editedAlarm.getMinute() : AlarmUtils.currentMinute());

    // Results arrive later through onSectionsLoaded and showAlarmTypes, which rely on the views
    // bound above.
    presenter.loadStartPage(getActivity());
    setWeekdayListeners(view);
    // Runs after alarmType may have been loaded from the edited alarm, and after the weekday
    // listeners exist, before highlighting the stored days.
    selectAlarmType(alarmType);
    presenter.highlightWeekdays(view, selectedWeekdays);

    return view;
  }

  @OnClick(R.id.radio_button_set_alarm)
  protected void onRadioButtonClicked() {
    alarmType = 0;
    selectAlarmType(0);
  }

  @OnClick(R.id.tone_button_set_alarm)
  protected void onToneButtonClicked() {
    alarmType = 1;
    selectAlarmType(1);
  }

  @OnClick(R.id.select_tone_button_set_alarm)
  protected void onSelectToneButtonClicked() {
    // The current tone is passed so the picker can mark it; the choice returns through
    // toneReceiver.
    Bundle args = new Bundle();
    args.putParcelable("toneReceiver", toneReceiver);
    args.putParcelable("selectedTone", selectedTone);
    showFragment(SelectToneFragment.newInstance(args), getResources().getString(R.string.select_alarm_tone));

    hideKeyboard();

  }

  @OnClick(R.id.alarm_options_button)
  protected void onAlarmOptionsButtonClicked() {
    // The current option values are passed in; the chosen ones come back through setAlarmOptions.
    showFragment(AlarmOptionsFragment.newInstance(volume, vibrateEnabled, snoozeEnabled),
            getResources().getString(R.string.alarm_options), "AlarmOptionsFragment");

    hideKeyboard();

  }

  /**
   * The confirm button and the done menu item both end in saveAlarm.
   */
  @OnClick(R.id.confirm_button_alarm_clock)
  protected void onConfirmButtonClicked() {
    saveAlarm();
  }

  @OnClick(R.id.alarm_narrators_button)
  protected void onNarratorsButtonClicked() {
    Bundle args = new Bundle();
    args.putParcelable("selectedNarrator", selectedNarrator);
    args.putParcelable("narratorReceiver", narratorReceiver);
    showFragment(NarratorsFragment.newInstance(args), getResources().getString(R.string.narrators_title));

    hideKeyboard();

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Clears items added elsewhere so only the done item remains.
    menu.clear();
    inflater.inflate(R.menu.menu_edit_finished, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Toolbar back defers to the activity and the done item saves; in both cases the superclass
      // result is returned.
      case android.R.id.home:
        getActivity().onBackPressed();
        break;
      case R.id.edit_finished_menu:
        saveAlarm();
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Stops early with a dialog when no day is chosen or lead time is too short, and silently when
   * no next occurrence is found; otherwise validation continues asynchronously in the presenter.
   */
  private void saveAlarm() {
    // Sorted in place so the stored weekday order does not depend on tap order.
    Collections.sort(selectedWeekdays);

    if (selectedWeekdays.size() == 0) {
      showDialog(0, getResources().getString(R.string.no_weekdays_selected), null);
      return;
    }

    int hours = hoursIndex == -1 ? AlarmUtils.currentHour() : hoursIndex;
    int minutes = minutesIndex == -1 ? AlarmUtils.currentMinute() : minutesIndex;

    // A null result ends the save with no dialog shown.
    Calendar calendar = AlarmCalendar.nextOccurrence(hours, minutes, selectedWeekdays);
    if (calendar == null) {
      return;
    }
    // Milliseconds until the next firing; e.g. 10 minutes away gives 600000, accepted for tone or
    // plain radio but rejected for a narrated radio alarm, which needs at least 1200000.
    long timeDifference = calendar.getTimeInMillis() - System.currentTimeMillis();

    if (!isValidTime(timeDifference)) {
      return;
    }

    Alarm alarm = buildAlarm(hours, minutes, calendar);
    presenter.validateAlarm(alarm);
  }

  /**
   * Clearing the receiver listeners keeps late results from reaching this fragment after its views
   * are gone; unbinding comes last because the keyboard call still uses a bound view.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    UiUtils.hideKeyboard(personalNameAlarm);
    presenter.detach();
    narratorReceiver.clearListener();
    toneReceiver.clearListener();
    unbinder.unbind();
  }

  @Override
  public void showProgress() {
    showLoading();
  }

  @Override
  public void hideProgress() {
    hideLoading();
  }

  /**
   * Hides loading first so it does not sit over the error dialog.
   */
  @Override
  public void showError(String message) {
    hideProgress();
    showDialog(0, message, null);
  }

  /**
   * Dismissing the dialog goes back; the activity is checked again because dismissal can come
   * after the fragment is detached.
   */
  @Override
  public void showSavedDialog() {
    hideProgress();
    if (getActivity() != null) {
      showDialog(1,
              getResources().
                      getString(R.string.data_has_been_saved),
              new MessageDialog.DismissListener() {
                @Override
                public void onDismiss(Dialog dialog, int identifier) {
                  if (getActivity() != null) {
                    getActivity().
                            onBackPressed();
                  }
                }
              });
    }
  }

  @Override
  public void setName(String name) {
    personalNameAlarm.setText(name);
  }

  /**
   * An empty list leaves the current adapter in place; the adapter gets selectedTypes so types
   * already stored are shown as chosen.
   */
  @Override
  public void showAlarmTypes(ArrayList<AlarmType> alarmTypes) {
    if (!alarmTypes.isEmpty()) {
      AlarmTypesAdapter adapter = new AlarmTypesAdapter(getContext(), alarmTypes, selectedTypes, iconWidth, iconHeight);
      adapter.setListener(this);
      recyclerViewAlarmTypes.setAdapter(adapter);
    }
  }

  /**
   * Restoring a tone also clears channelFlowId, so an alarm saved afterwards carries no channel
   * details; a tone without a name shows the "choose" text.
   */
  @Override
  public void restoreTone(Bundle resultData) {
    if (resultData.getParcelable("selectedTone") != null) {
      selectedTone = resultData.getParcelable("selectedTone");
      selectedToneTV.setText(selectedTone.getName() != null ?
              selectedTone.getName() :
              getResources().getString(R.string.choose));
      channelFlowId = null;
    }
  }

  /**
   * Live callback from the tone screen; unlike restoreTone it leaves channelFlowId unchanged.
   */
  @Override
  public void onToneSelected(Tone tone) {
    selectedToneTV.setText(tone.getName());
    selectedTone = tone;
  }

  @Override
  public void restoreNarrator(Bundle resultData) {
    if (resultData.getParcelable("selectedNarrator") != null) {
      selectedNarrator = resultData.
              getParcelable("selectedNarrator");
      narratorTV.setText(selectedNarrator.getName());
    }
  }

  @Override
  public void onNarratorSelected(Narrator narrator) {
    narratorTV.setText(narrator.getName());
    selectedNarrator = narrator;
  }

  /**
   * Minimum lead times: 20 minutes for a radio alarm with a narrator, 1 minute for a radio alarm
   * without one and for a tone alarm. Each failure shows its own error dialog; an unknown type
   * fails with no dialog.
   */
  private boolean isValidTime(long timeDifference) {
    switch (alarmType) {
      case 0: // radio alarm
        if (selectedNarrator != null) {
          // a narrated alarm needs at least 20 minutes lead time
          if (timeDifference < 20 * 60 * 1000) {
            showDialog(0, getResources().getString(R.string.error_101), null);
            return false;
          }
        } else {
          if (timeDifference < 60 * 1000) {
            showDialog(0, getResources().getString(R.string.error_one_minute_difference), null);
            return false;
          }
        }
        break;
      case 1: // tone alarm
        if (timeDifference < 60 * 1000) {
          showDialog(0, getResources().getString(R.string.error_one_minute_difference), null);
          return false;
        }
        break;
      default:
        return false;
    }

    return true;
  }

  /**
   * Called by the presenter after validateAlarm; only a successful check leads to the presenter
   * storing the alarm, otherwise the message is shown.
   */
  @Override
  public void onAlarmResult(Alarm alarm, Boolean success, String errorMessage) {
    if (success) {
      presenter.saveAlarm(getActivity(), alarm);
    } else {
      showDialog(0, errorMessage, null);
    }
  }

  /**
   * Takes the first section whose type is "alarmchannels"; if none matches, channelItems keeps its
   * earlier value. An empty list disables the radio button and switches to tone mode; otherwise
   * the grid is built with channelFlowId preselected.
   */
  @Override
  public void onSectionsLoaded(ArrayList<HomeSection> sections) {

    for (int i = 0; i < sections.size(); i++) {
      if (sections.get(i).getType().equals("alarmchannels")) {
        channelItems = sections.get(i).getItems();
        break;
      }
    }
    if (channelItems != null) {
      if (channelItems.size() == 0) {
        radioButton.setEnabled(false);
        onToneButtonClicked();
      } else {
        radioButton.setEnabled(true);
        AlarmChannelDataAdapter adapter = new AlarmChannelDataAdapter(getContext(), channelItems, channelFlowId, iconWidth, iconHeight);
        adapter.setListener(this);
        recyclerViewRadioChannels.setAdapter(adapter);
      }
    }

  }

  @Override
  public void onChannelClicked(View view, ChannelItem channelItem) {
    // Only the flow id is kept; station name, URL and image are copied from channelItems when the
    // alarm is built.
    Logger.log("Selected channel", channelItem.getName());
    channelFlowId = channelItem.getFlowId();
  }

  /**
   * Entry point for the options screen to hand back its values.
   */
  public void setAlarmOptions(int volume, boolean vibrateEnabled, boolean snoozeEnabled) {
    this.volume = volume;
    this.vibrateEnabled = vibrateEnabled;
    this.snoozeEnabled = snoozeEnabled;
  }

  /**
   * The creation date is the formatted next-occurrence time, not the current time.
   */
  private Alarm buildAlarm(int hours, int minutes, Calendar calendar) {
    String repeatingDate = NetworkUtils.formatDate(calendar.getTime());

    Logger.log("Date", repeatingDate);

    Alarm alarm = new Alarm();
    alarm.setEnabled(true);

    alarm.setCreationDate(repeatingDate);
    alarm.setTitle("");
    alarm.setDescription("");
    // no personal name is stored for this package
    if (com.facebook.FacebookSdk.getApplicationContext().getPackageName().equals("de.delta.plus")) {
      alarm.setPersonalName("");
    } else {
      // An empty name field falls back to defaultName.
      alarm.setPersonalName(personalNameAlarm.getText().toString().equals("") ?
              defaultName :
              personalNameAlarm.getText().toString());
    }

    // Every channel is checked, so if several share the flow id the last match supplies the
    // station fields; with no match only the flow id is set.
    if (channelFlowId != null) {
      alarm.setChannelFlowId(channelFlowId);
      for (ChannelItem channel : channelItems) {
        if (channelFlowId.equals(channel.getFlowId())) {
          alarm.setStationId(channel.getStationId());
          alarm.setStreamName(channel.getName());
          alarm.setStreamUrl(channel.getChannelUrl());
          alarm.setImageUrl(channel.getImageUrl());
        }
      }
    }

    // An empty string stands for no narrator in the id field.
    alarm.setNarratorId(selectedNarrator != null ? selectedNarrator.getId() : "");
    alarm.setNarrator(selectedNarrator);
    alarm.setRepeating("true");
    // Remote id and, below, local id are taken from the edited alarm so the result keeps its
    // identity; a new alarm gets an empty remote id and the default local id.
    alarm.setRemoteId(editedAlarm != null ? editedAlarm.getRemoteId() : "");
    alarm.setPostalCode(postalCode);
    alarm.setContentTypes(selectedTypes);
    alarm.setTone(selectedTone);
    alarm.setHour(hours);
    alarm.setMinute(minutes);
    alarm.setWeekdays(selectedWeekdays);
    alarm.setAlarmType(alarmType);
    alarm.setVolume(volume);
    alarm.setVibrate(vibrateEnabled);
    alarm.setSnoozeEnabled(snoozeEnabled);

    // The condition holds for both alarm types, so any edited alarm passes on its id.
    if ((editedAlarm != null && alarmType == 1) || (editedAlarm != null && alarmType == 0)) {
      alarm.setId(editedAlarm.getId());
    }

    // Both serialised forms are logged for comparison.
    Logger.log("Alarm with expose", AlarmUtils.toAlarmBody(alarm).toString());
    Logger.log("Alarm without expose", AlarmUtils.alarmToJson(alarm));

    return alarm;
  }

  /**
   * A day already present is removed and a missing one added, so repeated taps alternate.
   */
  @Override
  public void onSelectionChanged(View view, int position, String day) {
    if (selectedWeekdays.contains(day)) {
      selectedWeekdays.remove(day);
    } else {
      selectedWeekdays.add(day);
    }
  }

  /**
   * Called back from presenter.setupWheel; the hours wheel is recognised by its view id and any
   * other wheel is treated as the minutes wheel.
   */
  @Override
  public void setWheelAdapter(SnappingRecyclerView wheel, WheelAdapter adapter) {
    if (wheel.getId() == R.id.wheel_view_hours) {
      hoursAdapter = adapter;
      wheelHours = wheel;
    } else {
      minutesAdapter = adapter;
      wheelMinutes = wheel;
    }
  }

  /**
   * Same toggle for content types, changing the list shared with the adapter.
   */
  @Override
  public void onAlarmTypeClicked(String alarmType) {
    if (selectedTypes.contains(alarmType)) {
      selectedTypes.remove(alarmType);
    } else {
      selectedTypes.add(alarmType);
    }
  }

}
