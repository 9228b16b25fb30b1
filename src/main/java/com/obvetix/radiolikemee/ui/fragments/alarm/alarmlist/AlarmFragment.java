/*
 * Shows the saved alarms as a sorted list and routes row actions. A tap opens SetAlarmFragment,
 * the icon toggles the enabled state, and delete goes through the AlarmDeleter made in
 * onCreateView. The list is rebuilt from AlarmUtils.loadAlarms on each onResume, when the back
 * stack empties, and after each deletion; every rebuild makes a new adapter with this fragment as
 * its listener. Adding, editing and deleting require NetworkUtils.isConnected, and the add and
 * edit paths offer a retry dialog that repeats the same action. The back stack listener added in
 * onCreateView is removed in onDestroyView, so those two must stay paired.
 */
package com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvetix.radiolikemee.commons.AlarmSortComparator;
import com.obvetix.radiolikemee.commons.GravitySnapHelper;
import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.ui.adapters.AlarmAdapter;
import com.obvetix.radiolikemee.ui.dialogs.DialogCallback;
import com.obvetix.radiolikemee.ui.dialogs.DialogHelper;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.setalarm.SetAlarmFragment;

import java.util.ArrayList;
import java.util.Collections;

public class AlarmFragment extends BaseMainFragment implements AlarmAdapter.AlarmActionListener, AlarmListView {

    /**
     * Backing list for the adapter. Each reload replaces it with a new list rather than clearing
     * it, which is why a new adapter is built every time.
     */
    private ArrayList<Alarm> alarms = new ArrayList<>();

    @BindView(de.antennemv.extra.R.id.recycler_view_alarm)
    RecyclerView recyclerView;
    /**
     * Created in onCreateView with this fragment as its view and the fragment's request tag.
     */
    private AlarmDeleter presenter;
    private AlarmAdapter adapter;
    /**
     * Kept so onDestroyView removes the same instance that onCreateView added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public static BaseMainFragment newInstance() {
        return new AlarmFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Sorts in place, so it must run after alarms is reassigned for the new list to be the one
     * ordered.
     */
    private void sortAlarms() {
        AlarmSortComparator comparator = new AlarmSortComparator(getContext());
        Collections.sort(alarms, comparator);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view adds its own listener.
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        alarms = AlarmUtils.loadAlarms(getContext());
        sortAlarms();
        // A fresh adapter is needed because alarms now refers to a different ArrayList than the
        // one the old adapter held.
        adapter = new AlarmAdapter(getActivity(), alarms);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(de.antennemv.extra.R.layout.fragment_alarm, container, false);
        ButterKnife.bind(this, v);
        // Rebuilt with each new view, so it always reports to the current fragment instance.
        presenter = new AlarmDeletePresenter(this, getRequestTag());
        // Populate alarm list
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.TOP);
        snapHelper.attachToRecyclerView(recyclerView);

        // Reload the list once the user is back on this fragment
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The callback can fire after the fragment is detached; a null activity skips the
                // reload.
                if(getActivity() != null) {
                    // A count of 0 means every pushed entry has been popped; changes that leave
                    // entries on the stack do not reload.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        Logger.log(getClass().getName());
                        // Calls the lifecycle method directly to reuse its reload steps.
                        onResume();
                    }
                }
            }
        });

        return v;

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Only the add item is handled here; every item is still passed to the superclass.
        if (item.getItemId() == de.antennemv.extra.R.id.add_menu_item) {

            if (!NetworkUtils.isConnected(getActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(de.antennemv.extra.R.string.not_connected)
                        .setMessage(de.antennemv.extra.R.string.verify_connection)
                        .setPositiveButton(de.antennemv.extra.R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry re-runs the whole check with the same item, so a device
                                // that is still offline sees the dialog again.
                                onOptionsItemSelected(item);
                            }
                        })
                        .create().show();
            } else {
                showFragment(SetAlarmFragment.newInstance(null),
                        getResources().getString(de.antennemv.extra.R.string.set_alarm), "SetAlarmFragment");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showError(String message) {
        showDialog(0, message, null);
    }


    @Override
    public void onAlarmDeleted(int position) {
        // Instead of removing one row, the list is reloaded from storage and re-sorted, so the
        // screen matches what the presenter left in storage.
        showDialog(1,
                getResources().getString(de.antennemv.extra.R.string.alarm_deleted), null);
        alarms = AlarmUtils.loadAlarms(getContext());
        sortAlarms();
        adapter = new AlarmAdapter(getActivity(), alarms);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAddNewClicked() {

        if (!NetworkUtils.isConnected(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(de.antennemv.extra.R.string.not_connected)
                    .setMessage(de.antennemv.extra.R.string.verify_connection)
                    .setPositiveButton(de.antennemv.extra.R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onAddNewClicked();
                        }
                    })
                    .create().show();
        } else {
            showFragment(SetAlarmFragment.newInstance(null),
                    getResources().getString(de.antennemv.extra.R.string.set_alarm), "SetAlarmFragment");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves this screen showing only the items from menu_add.
        menu.clear();
        inflater.inflate(de.antennemv.extra.R.menu.menu_add, menu);
    }

    @Override
    public void onDeleteClicked(Alarm alarm, int position) {

        // A connection is required even for alarms the presenter would only remove locally.
        if (NetworkUtils.isConnected(getContext())) {
            presenter.deleteAlarm(getContext(), alarm, position);
        } else {
            // When offline, a not-connected dialog is shown under a fixed tag. Its callbacks are
            // empty, so nothing is retried; the user has to tap delete again.
            DialogHelper.showDialog(getFragmentManager(),
                    de.antennemv.extra.R.string.not_connected, getString(de.antennemv.extra.R.string.verify_connection),
                    de.antennemv.extra.R.string.try_again, -1, new DialogCallback() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }
                    },true,"no_network_dialog_alarm_fragment");
        }
    }

    @Override
    public void onAlarmClicked(final Alarm alarm) {

        Logger.log(alarm.getTitle());
        if (!NetworkUtils.isConnected(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(de.antennemv.extra.R.string.not_connected)
                    .setMessage(de.antennemv.extra.R.string.verify_connection)
                    .setPositiveButton(de.antennemv.extra.R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onAlarmClicked(alarm);
                        }
                    })
                    .create().show();
        } else {
            Bundle args = new Bundle();
            // The tapped alarm goes to SetAlarmFragment under "selected_alarm", whereas the add
            // paths pass null arguments.
            args.putParcelable("selected_alarm", alarm);
            showFragment(SetAlarmFragment.newInstance(args),
                    getResources().getString(de.antennemv.extra.R.string.set_alarm), "SetAlarmFragment");

        }

    }


    @Override
    public void onAlarmIconClicked(final Alarm alarm, int position) {
        // The calendar entry is removed only when an enabled alarm is turned off.
        Boolean wasEnabled = alarm.isEnabled();

        // The old state is captured before the flip, so the calendar check below acts on the state
        // the alarm had before the tap.
        alarm.setEnabled(!wasEnabled);
        Context context = getContext();
        if (wasEnabled) {
            AlarmCalendar.removeFromCalendar(context, alarm);
        }

        AlarmUtils.updateAlarm(context, alarm, true);

        adapter.notifyItemChanged(position);
        // Rebinds the toggled row and the rows after it.
        adapter.notifyItemRangeChanged(position, alarms.size());

    }
}
