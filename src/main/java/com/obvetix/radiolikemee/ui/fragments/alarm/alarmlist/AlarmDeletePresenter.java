/*
 * Deletes an alarm for the alarm list and reports the outcome to an AlarmListView. deleteAlarm
 * branches on the alarm type. A type 0 alarm with both a key and a token is first deleted on the
 * server through ApiRequests, and only a success reply removes it locally. A type 0 alarm without
 * them, or a type 1 alarm found in storage by its id, is removed locally at once. Every local
 * removal runs the same three steps (prepare the schedule, drop the alarm from storage, reschedule
 * the rest), and the view hears onAlarmDeleted only from the scheduling callback, after the
 * schedule is rebuilt.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.model.response.AlarmResponse;
import com.obvetix.radiolikemee.parse.ErrorMessages;
import com.obvetix.radiolikemee.parse.Logger;

import de.antennemv.extra.R;

class AlarmDeletePresenter implements AlarmDeleter {

    /**
     * Receives onAlarmDeleted and showError; it is set once, in the constructor.
     */
    private AlarmListView listener;
    /**
     * Tag attached to the server delete request; it comes from the owning fragment.
     */
    private final String requestTag;

    AlarmDeletePresenter(AlarmListView listener, String requestTag) {
        this.listener = listener;
        this.requestTag = requestTag;
    }

    /**
     * Used only by the type 1 branch. prepareSchedule runs before the removal and scheduleAlarms
     * after it, and the position is handed back unchanged so the view knows which row went.
     */
    private void deleteAlarmLocally(final Context context, final Alarm alarm, final int position) {
        AlarmCalendar.prepareSchedule(context);
        AlarmUtils.removeAlarm(context, alarm);
        AlarmCalendar.scheduleAlarms(context, true, new AlarmCalendar.ScheduleCallback() {
            @Override
            public void onScheduled() {
                if (listener != null)
                    listener.onAlarmDeleted(position);
            }
        });
    }


    @Override
    public void deleteAlarm(final Context context, final Alarm alarm, final int position) {
        int localId;
        // A type value other than 0 or 1 matches no case, so nothing is removed and the view gets
        // no callback.
        switch (alarm.getAlarmType()) {
            case 0:
                // The server is asked only when both key and token are non-empty; otherwise the
                // else branch removes the alarm locally without a request.
                if (alarm != null && !TextUtils.isEmpty(alarm.getKey()) && !TextUtils.isEmpty(alarm.getToken())) {

                    Bundle params = new Bundle();
                    // Only the sequence id is sent; key and token serve just the emptiness check
                    // above.
                    params.putString("sequenceId", alarm.getSequenceId());

                    Response.Listener<AlarmResponse> successListener = new Response.Listener<AlarmResponse>() {
                        @Override
                        public void onResponse(AlarmResponse response) {
                            if (response != null) {
                                // Only a reply with at least one option is acted on, and only the
                                // first option is read for message, status and code. A null reply
                                // or an empty option list ends the callback without calling the
                                // view.
                                if (response.getData() != null &&
                                        response.getData().getOptions() != null && !response.getData().getOptions().isEmpty()) {
                                    Logger.log("Delete alarm", response.getData().getOptions().get(0).message);
                                    //status
                                    if (TextUtils.equals(response.getData().getOptions().get(0).status, "OK") || TextUtils.equals(response.getData().getOptions().get(0).code, "103")) {
                                        AlarmCalendar.prepareSchedule(context);
                                        AlarmUtils.removeAlarm(context, alarm);
                                        AlarmCalendar.scheduleAlarms(context, true, new AlarmCalendar.ScheduleCallback() {
                                            @Override
                                            public void onScheduled() {
                                                listener.onAlarmDeleted(position);
                                            }
                                        });

                                    } else {
                                        listener.showError(ErrorMessages.getMessage(context, response.getData().getOptions().get(0).code));
                                    }
                                    return;
                                }
                            }
                        }
                    };

                    // A Volley failure shows the error's message text and leaves the stored alarm
                    // untouched.
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.showError(error.getMessage());
                        }
                    };

                    //compose request
                    ApiRequests.requestAlarm(context, params, successListener, errorListener, requestTag);
                } else {
                    AlarmCalendar.prepareSchedule(context);
                    AlarmUtils.removeAlarm(context, alarm);
                    AlarmCalendar.scheduleAlarms(context, true, new AlarmCalendar.ScheduleCallback() {
                        @Override
                        public void onScheduled() {
                            listener.onAlarmDeleted(position);
                        }
                    });
                }
                break;

            case 1:
                localId = alarm.getId();
                // The copy loaded from storage for this id is what gets removed, not the object
                // passed in.
                Alarm storedAlarm = AlarmUtils.findAlarmById(context, localId);

                if (storedAlarm != null) {
                    Logger.log("Delete alarm with Id: " + storedAlarm.getId());
                    deleteAlarmLocally(context, storedAlarm, position);
                } else {
                    // If no alarm is stored under this id, the generic error string is shown
                    // instead of a deletion.
                    if (this.listener != null) {
                        this.listener.showError(context.getResources().getString(R.string.error_occured));
                    }
                }

                break;
        }

    }
}
