package com.obvetix.radiolikemee.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.preferences.AppSettings;
import com.obvetix.radiolikemee.ui.registration.RegisterActivity;
import com.obvetix.radiolikemee.ui.tasks.TasksActivity;
import com.obvetix.regiocastapi.model.auth.ProfileRequest;
import com.obvetix.regiocastapi.model.user.Consent;
import com.obvetix.regiocastapi.model.user.RegistrationRequest;

import de.antennemv.extra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The account screens (RegisterActivity's flow, the profile, the complete-profile task) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static BackendServer server;

    private Application app;
    private ApiService api;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        String base = server.getBaseUrl() + "/";
        new AppSettings(app).setBaseUrl(base);
        api = ApiService.obtain(app);
        api.setBaseUrl(ApiManager.authUrl(base));
        ApiService.logout(app);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void loginScreenShowsTheValidatorsAndTheServersMessages() throws Exception {
        String email = account("secret123");
        FragmentActivity login = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createLoginIntent(caller)).setup().get();
        click(login, R.id.login_button);
        assertShown(login, app.getString(R.string.error_fill_in_required_fields));
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "wrong-one");
        click(login, R.id.login_button);
        assertShown(login, "Wrong e-mail address or password");
        assertFalse(login.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        runUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) throws InterruptedException {
        runUntil(() -> activity.findViewById(id) != null);
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Every text shown: the window's views and those of the dialogs open over it. */
    private static String shown(FragmentActivity activity) {
        StringBuilder s = new StringBuilder();
        collect(activity.getWindow().getDecorView(), s);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), s);
        }
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
        }
    }

    private static void assertShown(FragmentActivity activity, String text) throws InterruptedException {
        runUntil(() -> shown(activity).contains(text));
    }

    private String lastCode(String email) {
        List<com.google.gson.JsonObject> mails = server.mailbox(email);
        return mails.get(mails.size() - 1).get("code").getAsString();
    }

    private void call(java.util.function.Consumer<ApiService.Callback<ProfileRequest>> request) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        request.accept((result, error) -> answer.set(new Object[]{result, error}));
        runUntil(() -> answer.get() != null);
        assertNotNull(answer.get()[0]);
    }

    /** A registered and confirmed account (not logged in). */
    private String account(String password) throws InterruptedException {
        String email = "u" + System.nanoTime() + "@example.org";
        call(cb -> api.register(new RegistrationRequest("Main Street 1", "05.01.1990", "Rostock", email, "Anna",
                "Berg", password, "", "18055", new Consent(false), "female"), cb));
        call(cb -> api.verifyEmail(email, lastCode(email), cb));
        return email;
    }
}
