/*
 * Drives the set-alarm screen. The constructor pre-fills the view from an existing alarm and
 * starts loading alarm types, which come back through onAlarmsLoaded and are filtered before
 * display. The view checks an alarm with validateAlarm and on success saves it with saveAlarm. For
 * a type 0 alarm with a narrator, saveAlarm first posts it to the server; otherwise it stores the
 * alarm locally, and either way it reschedules device alarms. loadStartPage fetches the station's
 * start page and caches it to fill the channel list, and setupWheel configures the hour and minute
 * pickers. The view reference is shared state that detach clears, and each use of it is guarded by
 * a null check, so results arriving after detach are dropped.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.setalarm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvetix.regiocastapi.ResponseCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.CenterZoomLayoutManager;
import com.obvetix.radiolikemee.commons.DataLoader;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.model.AlarmType;
import com.obvetix.radiolikemee.model.ChannelItem;
import com.obvetix.radiolikemee.model.HomeSection;
import com.obvetix.radiolikemee.model.response.AlarmResponse;
import com.obvetix.radiolikemee.parse.ErrorMessages;
import com.obvetix.radiolikemee.parse.JsonParser;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.ui.adapters.WheelAdapter;
import com.obvetix.radiolikemee.ui.views.RectangleTextView;
import com.obvetix.regiocastapi.model.ApiError;
import com.obvetix.regiocastapi.model.Element;
import com.obvetix.regiocastapi.model.Section;
import com.obvetix.regiocastapi.model.StartPage;
import com.obvetix.ui_controls.controls.SnappingRecyclerView;

import de.antennemv.extra.R;

import java.util.ArrayList;
import java.util.List;

class SetAlarmPresenterImpl implements AlarmPresenter, DataLoader.Callback<AlarmType> {

    /**
     * Null after detach. Once it is cleared nothing reaches the view, but storage and network work
     * already started still runs to completion.
     */
    private SetAlarmView view;
    /**
     * Captured at construction. showHomeSections and unscheduleAlarm use this context rather than
     * the one passed to the calling method.
     */
    private Context context;
    /**
     * Attached to the server save request in saveAlarm.
     */
    private String requestTag;

    /**
     * Shows the progress first, then fills in the tone, narrator and name of an existing alarm,
     * skipping any that are null. The loader starts even when view is null, and its results arrive
     * in onAlarmsLoaded.
     */
    SetAlarmPresenterImpl(SetAlarmView view, DataLoader<AlarmType> alarmTypesLoader, Context context, Bundle extras, Alarm alarm, String requestTag) {
        this.view = view;
        this.context = context;
        this.requestTag = requestTag;
        if (view != null) {
            view.showProgress();
            if (alarm != null) {
                if (alarm.getTone() != null) {
                    view.onToneSelected(alarm.getTone());
                }
                if (alarm.getNarrator() != null) {
                    view.onNarratorSelected(alarm.getNarrator());
                }
                if (alarm.getPersonalName() != null) {
                    view.setName(alarm.getPersonalName());
                }
            }
        }
        alarmTypesLoader.load(this, context, extras);
    }

    @Override
    public void detach() {
        // Only drops the view. A load or request already in flight keeps running, and its results
        // are discarded when they arrive.
        view = null;
    }

    @Override
    public void onAlarmsLoaded(List<AlarmType> alarmTypes) {

        // Keeps an alarm type only when the value of the first item in its content is exactly the
        // string "true"; any other value, such as "True", hides it. The filtered list is built
        // even when the view is gone.
        ArrayList<AlarmType> toShow = new ArrayList<>();
        for (int i = 0; i < alarmTypes.size(); i++) {
            if (alarmTypes.get(i).getContent().items.get(0).value.equals("true")) {
                toShow.add(alarmTypes.get(i));
            }
        }

        if (view != null) {
            view.showAlarmTypes(toShow);
            // The progress shown by the constructor is hidden here, once the types have arrived.
            view.hideProgress();
        }
    }

    @Override
    public void validateAlarm(Alarm alarm) {
        if (view != null) {
            // The checks run in order and each failure overwrites message, so the last failing
            // check is the one reported. For example, an alarm with no weekdays that is type 1
            // with no tone yields no_tone_selected, not no_weekdays_selected.
            Boolean result = true;
            String message = "";

            if (alarm.getWeekdays().size() <= 0) {
                result = false;
                message = context.getResources().getString(R.string.no_weekdays_selected);
            }

            // Alarm types other than 0 and 1 get only the weekday check.
            switch (alarm.getAlarmType()) {
                case 0:

                    if (alarm.getChannelFlowId() == null) {
                        result = false;
                        message = context.getResources().getString(R.string.no_stream_selected);
                    }
                    // A missing narrator is an error only when the alarm offers narrators. With an
                    // empty narrator list, a type 0 alarm passes without one.
                    if (alarm.getNarrator() == null && alarm.getNarrators().size() > 0) {
                        result = false;
                        message = context.getResources().getString(R.string.no_narrator_selected);
                    }
                    break;
                case 1:

                    if (alarm.getTone() == null) {
                        result = false;
                        message = context.getResources().getString(R.string.no_tone_selected);
                    }

                    break;
            }

            view.onAlarmResult(alarm, result, message);
        }
    }

    @Override
    public void saveAlarm(final Context context, final Alarm alarm) {
        if (view != null) {
            view.showProgress();
        }
        Logger.debug(AlarmUtils.toAlarmBody(alarm).toString());

        // A type 0 alarm with a narrator must be accepted by the server before it is stored. A
        // type 0 alarm without a narrator, and any type 1 alarm, are stored only locally.
        switch (alarm.getAlarmType()) {
            case 0:

                if (alarm.getNarrator() != null) {
                    ApiRequests.setAlarm(
                            context,
                            AlarmUtils.toAlarmBody(alarm),
                            new Response.Listener<AlarmResponse>() {
                                @Override
                                public void onResponse(AlarmResponse response) {
                                    // A response with no items is ignored: nothing is saved and
                                    // the view gets no result.
                                    if (response != null && response.getData() != null && response.getData().getItems() != null && !response.getData().getItems().isEmpty()) {
                                        if (TextUtils.equals(response.getData().getItems().get(0).status, "OK")) {
                                            // When an alarm with the same id already exists, all
                                            // scheduled alarms are cancelled, the old entry is
                                            // removed and the rest are rescheduled, all before the
                                            // new alarm is saved.
                                            Alarm existingAlarm = AlarmUtils.findAlarmById(context, alarm.getId());
                                            if (existingAlarm != null) {
                                                AlarmCalendar.cancelAlarms(context);
                                                AlarmUtils.removeAlarm(context, existingAlarm);
                                                AlarmCalendar.scheduleAlarms(context, true, null);
                                            }

                                            // The server's first item is stored with the alarm;
                                            // the local branches pass null in its place.
                                            AlarmUtils.saveAlarm(context, alarm, response.getData().getItems().get(0));
                                            AlarmCalendar.updateAlarms(context, false);
                                            if (view != null) {
                                                AnalyticsTracker.trackAlarmSet(context, NetworkUtils.formatTime(alarm.getHour(), alarm.getMinute()));
                                                view.showSavedDialog();
                                            }
                                        } else {
                                            if (view != null)
                                                view.showError(ErrorMessages.getMessage(context, response.getData().getItems().get(0).errorCode));
                                        }
                                        // Logged for both the OK status and the error status.
                                        Logger.log("SetAlarmResponse", response.getData().getItems().get(0).message);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Logger.log("SetAlarmResponse", "Error");
                                    // Nothing is saved locally when the request fails; only the
                                    // error message is shown.
                                    if (view != null) {
                                        view.showError(error.getMessage());
                                    }
                                }
                            }, requestTag);
                } else {
                    // Without a narrator, the alarm goes through the same replace-and-save steps
                    // as the server path, but with no server item.
                    Alarm existingAlarm = AlarmUtils.findAlarmById(context, alarm.getId());
                    if (existingAlarm != null) {
                        AlarmCalendar.cancelAlarms(context);
                        AlarmUtils.removeAlarm(context, existingAlarm);
                        AlarmCalendar.scheduleAlarms(context, true, null);
                    }
                    AlarmUtils.saveAlarm(context, alarm, null);
                    AlarmCalendar.updateAlarms(context, false);
                    if (view != null) {
                        AnalyticsTracker.trackAlarmSet(context, NetworkUtils.formatTime(alarm.getHour(), alarm.getMinute()));
                        view.showSavedDialog();
                    }
                }

                break;
            case 1:
                // Type 1 uses unscheduleAlarm for the same cancel, remove and reschedule sequence,
                // then calls updateAlarms with true where type 0 passes false.
                Alarm existingAlarm = AlarmUtils.findAlarmById(context, alarm.getId());
                if (existingAlarm != null) {
                    Logger.debug("Delete alarm with Id: " + existingAlarm.getId());
                    unscheduleAlarm(existingAlarm);
                }
                AlarmUtils.saveAlarm(context, alarm, null);
                AlarmCalendar.updateAlarms(context, true);
                if (view != null) {
                    view.showSavedDialog();
                }
                // Type 1 is tracked in analytics even after detach, whereas type 0 tracks only
                // while a view is attached.
                AnalyticsTracker.trackAlarmSet(context, NetworkUtils.formatTime(alarm.getHour(), alarm.getMinute()));
                break;
        }
    }

    @Override
    public void highlightWeekdays(View layout, ArrayList<String> weekdayList) {
        // An empty list leaves the layout untouched. Matching days are set to state 1 and other
        // days are not reset here, so a day that is already highlighted stays highlighted.
        if (weekdayList.size() > 0) {
            LinearLayout linearLayout = layout.findViewById(R.id.alarm_weekdays_layout);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View view = linearLayout.getChildAt(i);
                if (view instanceof RectangleTextView) {
                    // Each RectangleTextView child needs a non-null tag, whose string form is
                    // compared with the entries of the list.
                    if (weekdayList.contains(view.getTag().toString()))
                        ((RectangleTextView) view).setState(1);
                }
            }
        }
    }

    @Override
    public void setupWheel(Context context, SnappingRecyclerView wheelView, WheelAdapter adapter, SnappingRecyclerView.OnViewSelectedListener listener, int startValue) {
        ArrayList<String> options;

        wheelView.setOrientation(SnappingRecyclerView.Orientation.VERTICAL);
        wheelView.setHasFixedSize(true);
        final CenterZoomLayoutManager layoutManager = new CenterZoomLayoutManager(context, LinearLayoutManager.VERTICAL, false, false);

        wheelView.setLayoutManager(layoutManager);

        // The wheel's id decides its content: the hours wheel gets hour options, and any other id
        // gets minute options.
        if (wheelView.getId() == R.id.wheel_view_hours) {
            options = AlarmUtils.hourOptions();
        } else {
            options = AlarmUtils.minuteOptions();
        }

        // A new adapter is always built here and assigned over the adapter argument, so the caller
        // sees the adapter actually in use only through setWheelAdapter.
        adapter = new WheelAdapter(context, options);

        wheelView.setAdapter(adapter);
        wheelView.setOnViewSelectedListener(listener);

        // Start near the middle of the endless wheel so it can scroll both ways
        final int scrollPos = Integer.MAX_VALUE / 2 + (wheelView.getId() == R.id.wheel_view_hours ? -14 : -2) + startValue;

        // The scroll and reveal wait 200 ms. The wheel appears only once it sits on scrollPos.
        // Example: hours with startValue 3 gives 1073741823 - 14 + 3 = 1073741812.
        wheelView.postDelayed(() -> {
            // Runs on the main thread after the delay. Until then, the wheel keeps whatever
            // visibility its layout gave it.
            wheelView.getLayoutManager().scrollToPosition(scrollPos);
            wheelView.setVisibility(View.VISIBLE);
        }, 200);

        if (view != null) {
            view.setWheelAdapter(wheelView, adapter);
        }
    }

    @Override
    public void loadStartPage(final Context context) {
        // The station id stored in the user's preferences selects which start page is fetched.
        ApiManager.obtain(context).loadStartPage(
                UserPreferences.getInstance(context).getStationId(),
                new ResponseCallback<StartPage>() {
                    @Override
                    public void onSuccess(StartPage startPage, ApiError error) {
                        // Each successful start page is cached as JSON, so the error and failure
                        // paths can show the last one received.
                        AlarmDefaults.saveStartPage(context, JsonParser.toJson(startPage));

                        showHomeSections(startPage);
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        // A server error and a network failure both fall back to the cached copy,
                        // parsed back into a StartPage.
                        StartPage localStartPage = JsonParser.fromJson(
                                AlarmDefaults.getStartPage(context),
                                StartPage.class
                        );

                        showHomeSections(localStartPage);
                    }

                    @Override
                    public void onFailure(String error) {
                        StartPage result = JsonParser.fromJson(
                                AlarmDefaults.getStartPage(context),
                                StartPage.class
                        );
                        showHomeSections(result);
                    }
                }
        );
    }

    private void showHomeSections(StartPage result) {
        // Every section is kept, even one whose elements are all filtered out; such a section is
        // shown with an empty item list.
        ArrayList<HomeSection> sections = new ArrayList<>();

        for (Section part : result.getSections()) {
            HomeSection section = new HomeSection(part);

            List<ChannelItem> items = new ArrayList<>();

            for (Element element : part.getElements()) {
                // Only elements whose alarm flag is the string "true" become channel items; a null
                // flag excludes the element.
                if (element.getAlarmEnabled() != null && element.getAlarmEnabled().equals("true")) {
                    items.add(new ChannelItem(element, context));
                }
            }
            section.setItems(items);
            sections.add(section);
        }

        if (view != null) {
            view.onSectionsLoaded(sections);
        }
    }

    /**
     * Cancels all scheduled alarms, removes this alarm from storage, then reschedules the rest;
     * saveAlarm repeats these three steps inline for type 0.
     */
    private void unscheduleAlarm(Alarm alarm) {
        AlarmCalendar.cancelAlarms(context);
        AlarmUtils.removeAlarm(context, alarm);
        AlarmCalendar.scheduleAlarms(context, true, null);
    }
}
