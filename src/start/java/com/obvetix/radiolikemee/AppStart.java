package com.obvetix.radiolikemee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media.MediaBrowserServiceCompat;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.push.InstanceIdShadow;
import com.obvetix.radiolikemee.ui.podcast.series.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start (README: "Start the app"), not a test: starts the backend replacement on localhost, points the
 * app's base-URL setting at it, starts the manifest's launcher activity as a phone would, lets the main looper
 * run (activities that the app starts are started, results are handed back once their caller is in front again),
 * and writes a PNG of each screen that it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.google.firebase.iid",
        shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class, InstanceIdShadow.class})
public class AppStart {

    private static final long RUN_SECONDS = Long.getLong("start.seconds", 30);

    /** A started activity, who started it and with which request code (-1: no result wanted). */
    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Started> running = new ArrayList<>();
    /** Results kept until their caller is in front again: the system hands a result over just before the caller's onResume. */
    private final Map<Activity, List<Runnable>> results = new HashMap<>();
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    /** What the display draws into each step, kept while the window's size stays. */
    private Bitmap frame;
    private String lastScreen = "";
    private int shots;
    /** The last PNG and when it was written: it is written again once its screen has stood a second (images loaded). */
    private File lastShot;
    private long shotAt;
    private long unchangedMs;
    private ShadowActivity.PermissionsRequest lastPermissions;

    /** What the user taps, in this order, on a screen that waits for them (the intro's pages). */
    private static final String[] TAPS = {"forceUpdateCancelText", "textViewAgree", "textViewOK", "textViewNext"};

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            ApiManager.Companion.saveBaseUrl(app, backend.getBaseUrl());
            // The media browser service that the manifest registers, bound as the system would bind it.
            ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                    service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
            // The app's download service, bound for the podcast series as the system would bind it.
            Intent downloads = new Intent(app, DownloadService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloads, downloads.getComponent(),
                    Robolectric.buildService(DownloadService.class).create().get().onBind(downloads));
            screens.mkdirs();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launch(launch, null, -1);
            for (long ms = 0; ms < RUN_SECONDS * 1000; ms += 100) {
                runFor100();
                step();
                unchangedMs += 100;
            }
            System.out.println("AppStart: " + shots + " screens in " + screens);
        } finally {
            backend.stop();
        }
    }

    /**
     * The main looper a task at a time until the app's clock has moved on by 100 ms (a frame that animates moves the
     * clock on by a frame: run to its end, a spinner would run the clock on for seconds), then real time for the
     * backend's answers on their threads.
     */
    private static void runFor100() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 100;
        Duration next;
        while (SystemClock.uptimeMillis() < end && !(next = looper.getNextScheduledTaskTime()).isZero() && next.toMillis() <= end) {
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
        Thread.sleep(5);
    }

    /** Starts what the top activity started, hands back results of finished ones, and shoots a changed screen. */
    private void step() throws Exception {
        // Robolectric records every start in one queue: the top activity is taken to be the caller.
        if (!running.isEmpty()) {
            Activity top = running.get(running.size() - 1).controller.get();
            // The screen as it stands a second of the app's clock after it came, before what it started covers it.
            if (lastShot != null && SystemClock.uptimeMillis() - shotAt >= 1000 && describe(top).equals(lastScreen)) {
                write(top, lastShot);
                lastShot = null;
            }
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                launch(next.intent, top, next.requestCode);
            }
        }
        for (Started started : new ArrayList<>(running)) {
            Activity a = started.controller.get();
            if (a.isFinishing()) {
                running.remove(started);
                started.controller.pause().stop().destroy();
                if (started.caller != null && started.requestCode >= 0 && !started.caller.isFinishing()) {
                    ShadowActivity child = shadowOf(a);
                    Intent request = started.controller.getIntent(), data = child.getResultIntent();
                    int resultCode = child.getResultCode();
                    results.computeIfAbsent(started.caller, caller -> new ArrayList<>())
                            .add(() -> shadowOf(started.caller).receiveResult(request, resultCode, data));
                }
                if (!running.isEmpty() && running.get(running.size() - 1).controller.get() != a) {
                    ActivityController<? extends Activity> next = running.get(running.size() - 1).controller;
                    next.restart();
                    List<Runnable> waiting = results.remove(next.get());
                    if (waiting != null) waiting.forEach(Runnable::run);
                    next.resume();
                }
            }
        }
        if (running.isEmpty()) {
            return;
        }
        Activity top = running.get(running.size() - 1).controller.get();
        drawWindows(top);
        String screen = describe(top);
        if (!screen.equals(lastScreen) && shoot(top, screen)) {
            lastScreen = screen;
            unchangedMs = 0;
        }
        answerPermissions(top);
        if (unchangedMs >= 2000) {
            unchangedMs = 0;
            if (tapForward(top)) {
                lastScreen = ""; // the page after a tap gets its own PNG, also where the fragment stays
            }
        }
    }

    /** The display draws each window every frame: drawables that animate (images fading in) run on the app's clock. */
    private void drawWindows(Activity top) {
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        for (View window : windows) {
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
        }
    }

    /** The user allows what the app asks for. */
    private void answerPermissions(Activity top) {
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == lastPermissions) {
            return;
        }
        lastPermissions = request;
        shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        System.out.println("AppStart: allow " + String.join(", ", request.requestedPermissions));
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Taps the first of TAPS that the waiting screen shows. */
    private static boolean tapForward(Activity top) {
        for (String name : TAPS) {
            int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
            View view = id == 0 ? null : top.findViewById(id);
            if (view != null && view.isShown() && view.isEnabled()) {
                System.out.println("AppStart: tap " + name);
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws Exception {
        ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("AppStart: outside the app: " + intent); // a browser, the system's permission dialog ...
            return;
        }
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        System.out.println("AppStart: starting " + cls.getSimpleName());
        if (!running.isEmpty()) {
            running.get(running.size() - 1).controller.pause().stop();
        }
        running.add(new Started(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode));
    }

    private static String describe(Activity activity) {
        StringBuilder s = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    s.append('-').append(f.getClass().getSimpleName());
                }
            }
        }
        return s.toString();
    }

    /** False while the screen isn't laid out yet. */
    private boolean shoot(Activity activity, String screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return false;
        }
        lastShot = new File(screens, String.format("%02d-%s.png", ++shots, screen));
        shotAt = SystemClock.uptimeMillis();
        write(activity, lastShot);
        System.out.println("AppStart: screen " + lastShot.getName());
        return true;
    }

    private static void write(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
