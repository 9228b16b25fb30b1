/*
 * Drives the app's alarm screens end to end. MainActivity is opened by the
 * "smartlink:alarm_overview" link, against a local BackendServer whose URL is saved as the API
 * base URL and with MusicService bound. Tests tap real views and wait with runUntil and runFor.
 * They then check the stored alarms, the AlarmManager schedule, the server's alarm map (read by
 * reflection) and the list rows, and write screenshots under target/screens. Most helpers look up
 * views in content(), the fragment in frameLayoutContent, and need main, so open() must run before
 * them. setUp must run before open().
 */
package com.obvetix.radiolikemee.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runFor;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.music.ViewModelFactories;
import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.ui.player.MediaListAdapter;
import com.obvetix.radiolikemee.ui.player.PlayerFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist.AlarmFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.setalarm.SetAlarmFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.setalarm.AlarmOptionsFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.narrators.NarratorsFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.tones.SelectToneFragment;
import com.obvetix.radiolikemee.ui.dialogs.MessageDialog;
import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.ui_controls.controls.SnappingRecyclerView;
import org.robolectric.shadows.ShadowAlarmManager;

import de.antennemv.extra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Native graphics let snap() draw real pixels. The fixed 411 × 891 dp screen keeps the wheels and
 * lists laid out the same in every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AlarmScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> service;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        SessionShadows.reset();
        server = BackendServer.start(0);
        // The API base URL ends in a slash; the test builds it from the running server's own URL.
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        // The music service is bound before any screen opens, and tearDown destroys it before
        // stopping the server.
        service = TestSupport.bindMusicService(app);
    }

    /** Starts the app on its alarm list (the "alarm_overview" link). */
    private void open() {
        // setClass makes MainActivity handle the link, whatever other activity might match it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartlink:alarm_overview")).setClass(app, MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Returns only once the alarm list is the content fragment and resumed, so helpers that
        // find views through content() work right away.
        runUntil(() -> content() instanceof AlarmFragment && content().isResumed());
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void aToneAlarmIsListedScheduledEditedSwitchedOffAndDeleted() throws Exception {
        open();
        openSetAlarm(list().findViewById(R.id.add_alarm_footer_action));
        click(R.id.tone_button_set_alarm);
        click(R.id.alarm_weekday_monday);
        click(R.id.alarm_weekday_friday);
        setTime(7, 30);
        click(R.id.select_tone_button_set_alarm);
        // Waits for both the tone screen and its first bound row, because the tone list fills
        // after the screen appears.
        runUntil(() -> content() instanceof SelectToneFragment && row(R.id.recycler_view_tones, 0) != null);
        snap("tones");
        // Picking a tone returns to the set-alarm screen, which then shows the tone's name.
        row(R.id.recycler_view_tones, 0).findViewById(R.id.tone_item_layout).performClick();
        runUntil(() -> content() instanceof SetAlarmFragment);
        assertEquals("Morning Bell", this.<TextView>find(R.id.selected_tone_text_view).getText().toString());
        snap("set_tone");
        save();
        assertEquals(app.getString(R.string.alarm), ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());

        View row = row(R.id.recycler_view_alarm, 0);
        snap("list");
        assertEquals("07:30", ((TextView) row.findViewById(R.id.alarm_time)).getText().toString());
        assertEquals(app.getString(R.string.tone_tab), ((TextView) row.findViewById(R.id.item_alarm_type)).getText().toString());
        // The weekday text is Spanned. Only selected days carry a ForegroundColorSpan, so joining
        // the spanned letters in span order gives "MF" for Monday and Friday.
        Spanned days = (Spanned) ((TextView) row.findViewById(R.id.item_alarm_weekdays)).getText();
        StringBuilder coloured = new StringBuilder();
        for (ForegroundColorSpan span : days.getSpans(0, days.length(), ForegroundColorSpan.class)) {
            coloured.append(days.subSequence(days.getSpanStart(span), days.getSpanEnd(span)));
        }
        assertEquals("MF", coloured.toString());
        // One AlarmManager entry per selected weekday. The expected times come from the app's own
        // nextOccurrence, so the check does not depend on today's date.
        assertEquals(sorted(next(Calendar.MONDAY, 7, 30), next(Calendar.FRIDAY, 7, 30)), scheduled());

        // Tapping the row opens the same alarm for editing, not a new one.
        openSetAlarm(row.findViewById(R.id.alarm_item_layout));
        setTime(8, 0);
        save();
        // The adapter counts the "add alarm" footer as an item, so 1 here means the edit replaced
        // the alarm instead of adding a second.
        assertEquals(1, list().getAdapter().getItemCount() - 1);
        assertEquals("08:00", ((TextView) row(R.id.recycler_view_alarm, 0).findViewById(R.id.alarm_time)).getText().toString());
        assertEquals(sorted(next(Calendar.MONDAY, 8, 0), next(Calendar.FRIDAY, 8, 0)), scheduled());

        // The alarm icon switches the alarm off: its time fades to 0.4 alpha and both of its
        // AlarmManager entries go away.
        row(R.id.recycler_view_alarm, 0).findViewById(R.id.alarm_icon_alarm_item).performClick();
        runFor(100);
        assertEquals(0.4f, row(R.id.recycler_view_alarm, 0).findViewById(R.id.alarm_time).getAlpha(), 0.01f);
        assertTrue(scheduled().isEmpty());
        snap("list_off");

        // Deleting takes two taps, the delete icon and then the delete button it reveals.
        row(R.id.recycler_view_alarm, 0).findViewById(R.id.delete_icon_alarm_item).performClick();
        row(R.id.recycler_view_alarm, 0).findViewById(R.id.delete_button_alarm_item).performClick();
        assertEquals(app.getString(R.string.alarm_deleted), dismissMessage());
        // A count of 1 is the footer alone, meaning the deleted row is gone.
        runUntil(() -> list().getAdapter().getItemCount() == 1);
        assertTrue(AlarmUtils.loadAlarms(app).isEmpty());
    }

    @Test
    public void aRadioAlarmWithNarratorAndOptionsSavesThroughTheBackend_andIsDeleted() throws Exception {
        open();
        openSetAlarm(list().findViewById(R.id.add_alarm_footer_action));
        // The channel list loads asynchronously, so the test waits until the second channel's row
        // is bound before tapping it.
        runUntil(() -> row(R.id.alarm_channel_recycler_view, 1) != null);
        row(R.id.alarm_channel_recycler_view, 1).findViewById(R.id.single_item_image).performClick();
        click(R.id.alarm_weekday_sunday);
        click(R.id.alarm_weekday_wednesday);
        // Half a day from now: the server wants a narrated alarm at least 20 minutes ahead.
        setTime((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24, 15);
        click(R.id.alarm_narrators_button);
        runUntil(() -> content() instanceof NarratorsFragment && row(R.id.recycler_view_narrators, 0) != null);
        row(R.id.recycler_view_narrators, 0).findViewById(R.id.narrator_item_layout).performClick();
        runUntil(() -> content() instanceof SetAlarmFragment);
        assertEquals("Anna", this.<TextView>find(R.id.alarm_narrators_text_view).getText().toString());
        click(R.id.alarm_options_button);
        runUntil(() -> content() instanceof AlarmOptionsFragment);
        // Volume 3, vibration off and the sleep toggle off show up below as volume 3, vibrate
        // false and snoozeEnabled false.
        this.<SeekBar>find(R.id.seek_bar_volume).setProgress(3);
        this.<ToggleButton>find(R.id.vibration_toggle_button).setChecked(false);
        this.<ToggleButton>find(R.id.sleep_toggle_button).setChecked(false);
        snap("options");
        // Back returns to the set-alarm screen, and the options chosen there are kept for the
        // save.
        main.onBackPressed();
        runUntil(() -> content() instanceof SetAlarmFragment);
        snap("set_radio");
        save();

        Alarm saved = AlarmUtils.loadAlarms(app).get(0);
        assertEquals("flow-80s", saved.getChannelFlowId());
        assertEquals("anna", saved.getNarratorId());
        // The channel's stream, which the alarm plays, outlives the server's answer.
        assertTrue(saved.getStreamUrl(), saved.getStreamUrl().contains("80s"));
        assertEquals(Integer.valueOf(3), saved.getVolume());
        assertEquals(Boolean.FALSE, saved.getVibrate());
        assertEquals(Boolean.FALSE, saved.getSnoozeEnabled());
        assertEquals(app.getString(R.string.radio_tab), ((TextView) row(R.id.recycler_view_alarm, 0).findViewById(R.id.item_alarm_type)).getText().toString());
        // Saving a narrated radio alarm also created exactly one alarm on the backend.
        assertEquals(1, serverAlarms());


        row(R.id.recycler_view_alarm, 0).findViewById(R.id.delete_icon_alarm_item).performClick();
        row(R.id.recycler_view_alarm, 0).findViewById(R.id.delete_button_alarm_item).performClick();
        assertEquals(app.getString(R.string.alarm_deleted), dismissMessage());
        assertTrue(AlarmUtils.loadAlarms(app).isEmpty());
    }

    @Test
    public void aNarratedAlarmTheServerRefusesShowsItsErrorCode() {
        open();
        openSetAlarm(list().findViewById(R.id.add_alarm_footer_action));
        runUntil(() -> row(R.id.alarm_channel_recycler_view, 1) != null);
        row(R.id.alarm_channel_recycler_view, 1).findViewById(R.id.single_item_image).performClick();
        click(R.id.alarm_weekday_monday);
        // Five minutes ahead: too soon for the server to make the narration (its code 101).
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        setTime(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        click(R.id.alarm_narrators_button);
        runUntil(() -> content() instanceof NarratorsFragment && row(R.id.recycler_view_narrators, 0) != null);
        row(R.id.recycler_view_narrators, 0).findViewById(R.id.narrator_item_layout).performClick();
        runUntil(() -> content() instanceof SetAlarmFragment);
        // Confirms directly instead of calling save(), because save() expects the saved message
        // and here the server refuses.
        click(R.id.confirm_button_alarm_clock);
        assertEquals(app.getString(R.string.error_101), dismissMessage());
        // A refused alarm is not stored locally either.
        assertTrue(AlarmUtils.loadAlarms(app).isEmpty());
    }

    @Test
    public void aServerAlarmKeptWithItsKeyAndTokenIsDeletedOnTheServerFirst() throws Exception {
        // Creates the alarm on the backend directly. The id in result.entries[0] of the answer
        // becomes the local alarm's sequence id, linking the two.
        String answer = TestSupport.post(server.getBaseUrl() + "/alarm", "{\"hour\":" + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24
                + ",\"minute\":15,\"stationId\":\"1002\"}");
        // As an earlier version of the app kept a server alarm: with its key, token and the server's id.
        Alarm alarm = new Alarm();
        alarm.setHour(7);
        alarm.setWeekdays(new ArrayList<>(Collections.singletonList("2")));
        alarm.setAlarmType(0);
        alarm.setKey("key-1");
        alarm.setToken("token-1");
        alarm.setSequenceId(com.google.gson.JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result")
                .getAsJsonArray("entries").get(0).getAsJsonObject().get("id").getAsString());
        // Stored without going through any screen, so the list must load it from storage when it
        // opens.
        AlarmUtils.saveAlarm(app, alarm, null);
        assertEquals(1, serverAlarms());

        open();
        runUntil(() -> row(R.id.recycler_view_alarm, 0) != null);
        row(R.id.recycler_view_alarm, 0).findViewById(R.id.delete_icon_alarm_item).performClick();
        row(R.id.recycler_view_alarm, 0).findViewById(R.id.delete_button_alarm_item).performClick();
        assertEquals(app.getString(R.string.alarm_deleted), dismissMessage());
        // The server's alarm map is empty again, so deleting the local alarm reached the backend
        // with its key, token and id.
        assertEquals(0, serverAlarms());
        assertTrue(AlarmUtils.loadAlarms(app).isEmpty());
    }

    @Test
    public void oldProviderAlarmsAppearOnceWithTheirDays() {
        // A row in the old content provider's format, which the app imports when the alarm list
        // opens.
        ContentValues old = new ContentValues();
        old.put("active", true);
        old.put("repeatingHour", 6);
        old.put("repeatingMinute", 45);
        old.put("daysOfWeekFlags", 0b1000001); // Monday and Sunday
        app.getContentResolver().insert(Uri.parse(app.getString(R.string.content_uri)), old);

        open();
        // The import runs asynchronously after open, so the test polls storage until it appears.
        runUntil(() -> !AlarmUtils.loadAlarms(app).isEmpty());
        Alarm imported = AlarmUtils.loadAlarms(app).get(0);
        // Bits 0 and 6 of the flags become Monday "2" and Sunday "1", in that order.
        assertEquals(Arrays.asList("2", "1"), imported.getWeekdays());
        assertEquals(6, imported.getHour());
        assertEquals(45, imported.getMinute());
        assertTrue(imported.isEnabled());
        // An imported alarm gets the "Morning Bell" tone and is scheduled for both days like any
        // saved alarm.
        assertEquals("Morning Bell", imported.getTone().getName());
        assertEquals(sorted(next(Calendar.MONDAY, 6, 45), next(Calendar.SUNDAY, 6, 45)), scheduled());

        // Opening the list again must not import the provider row a second time; the 500 ms gives
        // a second import time to show.
        open();
        runFor(500);
        assertEquals(1, AlarmUtils.loadAlarms(app).size());
        assertEquals("06:45", ((TextView) row(R.id.recycler_view_alarm, 0).findViewById(R.id.alarm_time)).getText().toString());
        assertEquals(app.getString(R.string.tone_tab), ((TextView) row(R.id.recycler_view_alarm, 0).findViewById(R.id.item_alarm_type)).getText().toString());
    }

    /** A second alarm screen, opened from the player over the first, leaves the first one's weekdays to the first. */
    @Test
    @Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
    public void weekdaysTappedAfterTheAlarmScreenOfThePlayerAreSaved() {
        open();
        // Starts the 80s channel, so the playback controls appear and the player screen has a
        // playing item to open the alarm screen from.
        new ViewModelProvider(main, ViewModelFactories.provideFactory(main)).get(MusicPlayer.class).playChannel("80s");
        openSetAlarm(list().findViewById(R.id.add_alarm_footer_action));
        // Keeps the first set-alarm fragment, so the test can later tell it apart from the one the
        // player opens.
        Fragment first = content();
        runUntil(() -> row(R.id.alarm_channel_recycler_view, 1) != null);
        row(R.id.alarm_channel_recycler_view, 1).findViewById(R.id.single_item_image).performClick();
        View controls = main.findViewById(R.id.controls_container);
        runUntil(() -> controls.getVisibility() == View.VISIBLE);
        controls.findViewById(R.id.fragment_playback_controls).performClick();
        // Waits until the player list knows its playing item, so row 0's context menu belongs to a
        // loaded list.
        runUntil(() -> content() instanceof PlayerFragment && ((MediaListAdapter) this.<RecyclerView>find(R.id.rvMediaContent).getAdapter()).getPlayingItem() != null);
        row(R.id.rvMediaContent, 0).findViewById(R.id.ivContextMenu).performClick();
        runFor(100);
        ((DialogFragment) content().getChildFragmentManager().findFragmentByTag("dialogContextMenuTag")).requireView().findViewById(R.id.tvAlarm).performClick();
        // content() != first proves a new set-alarm fragment instance is on top, not the first one
        // resumed.
        runUntil(() -> content() instanceof SetAlarmFragment && content() != first && content().isResumed());
        main.onBackPressed();
        runUntil(() -> content() instanceof PlayerFragment);
        main.onBackPressed();
        // Two backs return through the player to the first set-alarm fragment, which must be
        // resumed before it is tapped.
        runUntil(() -> content() == first && first.isResumed());
        click(R.id.alarm_weekday_monday);
        save();
        // Only Monday, the day tapped on the first screen, is saved.
        assertEquals("[2]", AlarmUtils.loadAlarms(app).get(0).getWeekdays().toString());
    }

    @Test
    public void savingWithoutAWeekdayShowsTheMessage() {
        open();
        openSetAlarm(list().findViewById(R.id.add_alarm_footer_action));
        click(R.id.confirm_button_alarm_clock);
        assertEquals(app.getString(R.string.no_weekdays_selected), dismissMessage());
        assertTrue(AlarmUtils.loadAlarms(app).isEmpty());
    }

    /**
     * Looks the list up in the whole activity, not through content(), so it also works while
     * another fragment is shown.
     */
    private RecyclerView list() {
        return main.findViewById(R.id.recycler_view_alarm);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // Searches only the current content fragment's view, and requireView throws if it has
        // none. The cast is unchecked, so asking for the wrong view type fails at the caller.
        return (T) content().requireView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        // The 50 ms let work the tap posted run before the next step.
        runFor(50);
    }

    private View row(int recycler, int position) {
        // The holder is null while the row is not laid out, so row() returns null and runUntil
        // conditions can poll for it.
        RecyclerView.ViewHolder holder = ((RecyclerView) find(recycler)).findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    private void openSetAlarm(View button) {
        button.performClick();
        runUntil(() -> content() instanceof SetAlarmFragment && content().isResumed());
        // Waits until the set-alarm screen is resumed, then runs 500 ms more before the caller
        // taps.
        runFor(500);
    }

    /** Turns a wheel so that the option stands in its centre, as a user's drag leaves it. */
    private void turn(SnappingRecyclerView wheel, int value) {
        // The wheel's positions repeat every count items, and the value is the position modulo
        // count.
        View first = wheel.getChildAt(0);
        int position = wheel.getChildAdapterPosition(first);
        int count = wheel.getId() == R.id.wheel_view_hours ? 24 : 60;
        // For a minutes wheel whose first visible row is 1203, value 30 gives 1203 − 3 + 60 + 30 =
        // 1290, which is 30 modulo 60 and one cycle further on.
        int target = position - position % count + count + value;
        wheel.scrollToPosition(target);
        runFor(100);
        View view = wheel.getLayoutManager().findViewByPosition(target);
        // Scrolls by the distance between the target row's centre and the wheel's centre, like a
        // drag that ends with the row centred. The following 1000 ms let the scroll and the
        // snapping finish.
        wheel.smoothScrollBy(0, (view.getTop() + view.getBottom()) / 2 - wheel.getHeight() / 2);
        runFor(1000);
    }

    private void setTime(int hour, int minute) {
        turn(find(R.id.wheel_view_hours), hour);
        turn(find(R.id.wheel_view_minutes), minute);
    }

    /** Saves, closes the saved message and waits for the list. */
    private void save() {
        // Expects the saved message; any other message fails the test here.
        click(R.id.confirm_button_alarm_clock);
        assertEquals(app.getString(R.string.data_has_been_saved), dismissMessage());
        // Also waits for the first row's time view, so callers can read the list at once.
        runUntil(() -> content() instanceof AlarmFragment && row(R.id.recycler_view_alarm, 0) != null
                && row(R.id.recycler_view_alarm, 0).findViewById(R.id.alarm_time) != null);
    }

    /** Waits for the message dialog, closes it and returns its message. */
    private String dismissMessage() {
        // A one-slot array lets the lambda hand the found dialog out.
        MessageDialog[] shown = new MessageDialog[1];
        runUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only a dialog that is actually showing counts; if several are showing, the last
                // one in the fragment list is taken.
                if (f instanceof MessageDialog && ((MessageDialog) f).getDialog() != null && ((MessageDialog) f).getDialog().isShowing()) shown[0] = (MessageDialog) f;
            }
            return shown[0] != null;
        });
        View dialog = shown[0].getDialog().getWindow().getDecorView();
        String message = ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString();
        // The message is read before closing, because closing removes the dialog's views.
        dialog.findViewById(R.id.close_view_dialog_message).performClick();
        runFor(100);
        return message;
    }

    /** Trigger times of the scheduled alarms, in order. */
    private List<Long> scheduled() {
        List<Long> times = new ArrayList<>();
        // Sorted ascending, so comparing with sorted() does not depend on the order AlarmManager
        // lists entries.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(a.getTriggerAtMs());
        }
        Collections.sort(times);
        return times;
    }

    private static List<Long> sorted(Long... times) {
        List<Long> list = new ArrayList<>(Arrays.asList(times));
        Collections.sort(list);
        return list;
    }

    private static long next(int day, int hour, int minute) {
        // Expected times come from the app's own nextOccurrence with a single weekday, so the
        // checks compare the schedule with that rule rather than with fixed dates.
        return AlarmCalendar.nextOccurrence(hour, minute, new ArrayList<>(Collections.singletonList(String.valueOf(day)))).getTimeInMillis();
    }

    private int serverAlarms() throws Exception {
        // The server's private "alarms" field is a Map, and its size is the number of alarms the
        // backend holds.
        Field alarms = BackendServer.class.getDeclaredField("alarms");
        alarms.setAccessible(true);
        return ((Map<?, ?>) alarms.get(server)).size();
    }

    private Fragment content() {
        // This is null until a fragment sits in the content frame, so conditions calling it before
        // then must cope with null.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    private void snap(String name) throws Exception {
        runFor(100);
        View root = main.getWindow().getDecorView();
        // Draws the whole decor view, with its current size, into an ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        // Writes target/screens/alarm_<name>.png relative to the working directory; PNG ignores
        // the quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/screens/alarm_" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

}
