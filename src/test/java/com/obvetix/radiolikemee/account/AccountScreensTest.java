/*
 * Drives the account screens under Robolectric against an in-process BackendServer. Each test
 * builds RegisterActivity, TasksActivity or the Host below, types into views and clicks with the
 * main looper idled, then waits with runUntil for what the server's answers put on screen. setUp
 * points AppSettings and ApiService at the shared server and logs out before every test. account()
 * creates confirmed accounts directly through ApiService, reading each mailed code back from the
 * server's mailbox. The server is started by the first setUp and kept in a static field for all
 * later tests, while each test binds a MusicService that tearDown destroys.
 */
package com.obvetix.radiolikemee.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.ProfileFragment;
import com.obvetix.radiolikemee.preferences.AppSettings;
import com.obvetix.radiolikemee.ui.registration.RegisterActivity;
import com.obvetix.radiolikemee.ui.tasks.TasksActivity;
import com.obvetix.regiocastapi.model.account.ProfileResult;
import com.obvetix.regiocastapi.model.auth.ProfileRequest;
import com.obvetix.regiocastapi.model.user.Consent;
import com.obvetix.regiocastapi.model.user.RegistrationRequest;

import com.obvetix.radiolikemee.TestSupport;

import de.antennemv.extra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The account screens (RegisterActivity's flow, the profile, the complete-profile task) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Shared by every test and never stopped here, so accounts from earlier tests stay on it; this
     * is why every address made here carries System.nanoTime() to stay distinct.
     */
    private static BackendServer server;

    private Application app;
    private ApiService api;
    /**
     * A plain started Activity, used only as the context for RegisterActivity's intent factories.
     */
    private Activity caller;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        // Only the first setUp starts the server; later tests reuse the running one.
        if (server == null) {
            server = BackendServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        // The base URL with a trailing slash; the app settings get it as is, while ApiService gets
        // the URL that ApiManager.authUrl derives from it.
        String base = server.getBaseUrl() + "/";
        new AppSettings(app).setBaseUrl(base);
        api = ApiService.obtain(app);
        api.setBaseUrl(ApiManager.authUrl(base));
        // Logging out here means no session left by an earlier test carries over, which the
        // isLoggedIn asserts below rely on.
        ApiService.logout(app);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The main app's screens (BaseMainFragment) connect to the player's service.
        service = TestSupport.bindMusicService(app);
    }

    @After
    public void tearDown() {
        // Only the service is torn down; the server stays up for the next test.
        service.destroy();
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void loginScreenShowsTheValidatorsAndTheServersMessages() throws Exception {
        // A confirmed account whose password is secret123, so the server rejects wrong-one below,
        // not the form's own checks.
        String email = account("secret123");
        FragmentActivity login = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createLoginIntent(caller)).setup().get();
        // An empty form: the required-fields message comes from the client-side check.
        click(login, R.id.login_button);
        assertShown(login, app.getString(R.string.error_fill_in_required_fields));
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "wrong-one");
        click(login, R.id.login_button);
        // The server's rejection text is shown and the screen stays open.
        assertShown(login, "Falsche E-Mail-Adresse oder falsches Passwort");
        assertFalse(login.isFinishing());
    }


    @Test
    public void aTurnedPhoneKeepsTheRegisterForm() {
        // The controller is kept so that recreate() can simulate a configuration change such as
        // turning the phone.
        ActivityController<RegisterActivity> flow = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createLoginIntent(caller)).setup();
        click(flow.get(), R.id.login_register);
        runUntil(() -> flow.get().findViewById(R.id.registration_register_button).isEnabled());
        // recreate() returns a new activity instance; the register button and the register title
        // must be there on it too.
        FragmentActivity turned = flow.recreate().get();
        TestSupport.runFor(100);
        assertNotNull(turned.findViewById(R.id.registration_register_button));
        assertEquals(app.getString(R.string.register), text(turned, R.id.actionBarTitle));
    }

    @Test
    public void theEntryIntentsOpenTheirScreens_aLoginReturnsTheCallersExtrasAndOpensTheTasks() throws Exception {
        // The e-mail code screen: for a changed address (as the profile sends it) and for a registration.
        FragmentActivity change = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createEmailCodeIntent(caller, false)
                .putExtra("update_email", true).putExtra("email_to_confirm", "changed@example.org")).setup().get();
        // The address passed in the email_to_confirm extra is shown on the code screen.
        assertShown(change, "changed@example.org");
        // For a registration the code screen reads the address from UserPreferences instead of
        // from an extra.
        UserPreferences.getInstance(app).setVerificationEmail("new@example.org");
        assertShown(Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createEmailCodeIntent(caller, true)).setup().get(), "new@example.org");

        String email = account("secret123");
        // An extra of the caller that the login must hand back in its result intent.
        Intent intent = RegisterActivity.createLoginIntent(caller).putExtra("open_messenger", true);
        FragmentActivity login = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, "secret123");
        click(login, R.id.login_button);
        runUntil(login::isFinishing);
        assertTrue(api.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();
        assertTrue(result.getBooleanExtra("open_messenger", false));
        // With true as the default, this assert passes only if the result sets ARG_NEWSLETTER to
        // false, not merely leaves it out.
        assertFalse(result.getBooleanExtra("ARG_NEWSLETTER", true));
        // After a login, the next activity started is TasksActivity.
        assertEquals(TasksActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newAccountRegistersThroughTheForm_itsMailedCodeConfirmsIt_itIsLoggedIn_withTheNewsletterStep() throws Exception {
        FragmentActivity flow = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createLoginIntent(caller)).setup().get();
        click(flow, R.id.login_register);
        // The newsletter block: the account policy is on.
        assertShown(flow, "schickt mir den Newsletter des Senders");
        // Waits for the register button to be enabled before the form is used.
        runUntil(() -> flow.findViewById(R.id.registration_register_button).isEnabled());
        // The title chosen on its own screen shows on the form.
        click(flow, R.id.select_title);
        click(flow, R.id.select_title_mrs);
        // Waits until the title picked on its own screen appears as the form's selected title.
        runUntil(() -> flow.getString(R.string.title_mrs).equals(((TextView) flow.findViewById(R.id.selected_title)).getText().toString()));
        assertEquals(app.getString(R.string.register), text(flow, R.id.actionBarTitle));
        // The form filled in (its checks' order is LoginParamsValidatorTest's; ButterKnife drops a
        // second click in the same frame, so the form is sent once).
        String email = "reg" + System.nanoTime() + "@example.org";
        type(flow, R.id.registration_first_name, "Clara");
        type(flow, R.id.registration_email, email);
        click(flow, R.id.privacy_checkbox);
        type(flow, R.id.registration_password, "secret123");
        type(flow, R.id.registration_password_repeat, "secret123");
        type(flow, R.id.registration_zip_code, "18055");
        // Ticking the newsletter box is what makes the final result carry ARG_NEWSLETTER true.
        click(flow, R.id.cbNewsLetter);
        click(flow, R.id.registration_register_button);
        // Registered, then logged in at once: not confirmed yet, so the server's 403 message shows;
        // closing it mails a code and opens the code screen.
        assertShown(flow, "Bitte bestätige zuerst deine E-Mail-Adresse");
        ((DialogFragment) flow.getSupportFragmentManager().findFragmentByTag("ConfirmAccountDialog")).getDialog()
                .findViewById(R.id.close_view_dialog_message).performClick();
        // Two mails: one sent on registration, one sent on closing the dialog.
        runUntil(() -> server.mailbox(email).size() == 2);
        // Kept for the next start, should the app be closed before the code is typed.
        runUntil(() -> email.equals(UserPreferences.getInstance(app).getVerificationEmail()));
        // lastCode takes the code from the newer of the two mails, the one sent by closing the
        // dialog.
        type(flow, R.id.mail_code, lastCode(email));
        click(flow, R.id.mail_code_confirm);
        runUntil(flow::isFinishing);
        assertTrue(api.isLoggedIn());
        // The newsletter choice from the form comes back in the result intent.
        assertTrue(shadowOf(flow).getResultIntent().getBooleanExtra("ARG_NEWSLETTER", false));
    }

    @Test
    public void aRegistrationLeftBeforeItsAnswer_stillLogsIn() throws Exception {
        FragmentActivity flow = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createLoginIntent(caller)).setup().get();
        click(flow, R.id.login_register);
        runUntil(() -> flow.findViewById(R.id.registration_register_button).isEnabled());
        type(flow, R.id.registration_first_name, "Clara");
        type(flow, R.id.registration_email, "left" + System.nanoTime() + "@example.org");
        click(flow, R.id.privacy_checkbox);
        type(flow, R.id.registration_password, "secret123");
        type(flow, R.id.registration_password_repeat, "secret123");
        // performClick directly instead of click(), so that the back press follows before the main
        // looper is idled and the server's answer is handled.
        flow.findViewById(R.id.registration_register_button).performClick();
        flow.onBackPressed(); // the form's views are gone before the answer comes
        // With the form's views gone, the login after the registration still runs and its
        // not-confirmed message appears.
        assertShown(flow, "Bitte bestätige zuerst deine E-Mail-Adresse");
    }

    @Test
    public void completeProfileTask_savesAndContinues_savedUnchangedContinues_orLogsOutAndContinues() throws Exception {
        // Logged in through ApiService, not the UI; the account's place is Rostock, as account()
        // registers it.
        login(account("secret123"), "secret123");
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        assertShown(tasks, app.getString(R.string.save_and_login));
        // The task form is filled from the server's profile.
        runUntil(() -> "Rostock".equals(text(tasks, R.id.profile_place)));
        // The e-mail address cannot be edited on this form.
        assertFalse(tasks.findViewById(R.id.profile_email).isEnabled());
        type(tasks, R.id.profile_place, "Wismar");
        // A changed place saves, finishes the task and keeps the session.
        click(tasks, R.id.profile_save);
        runUntil(tasks::isFinishing);
        assertTrue(api.isLoggedIn());

        // A new TasksActivity reads the saved place back from the server.
        TasksActivity again = Robolectric.buildActivity(TasksActivity.class).setup().get();
        runUntil(() -> "Wismar".equals(text(again, R.id.profile_place)));
        click(again, R.id.profile_save); // unchanged: the complete profile goes on as it is
        runUntil(again::isFinishing);

        TasksActivity last = Robolectric.buildActivity(TasksActivity.class).setup().get();
        runUntil(() -> "Wismar".equals(text(last, R.id.profile_place)));
        // Finishing and logging out are both checked right after the click, with no wait.
        click(last, R.id.textViewLogOutAndContinue);
        assertTrue(last.isFinishing());
        assertFalse(api.isLoggedIn());
    }


    @Test
    public void forgottenPasswordIsResetByCodeOnItsScreen_andTheNewOneLogsIn() throws Exception {
        String email = account("secret123");
        FragmentActivity flow = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createLoginIntent(caller)).setup().get();
        click(flow, R.id.login_forgot_password);
        type(flow, R.id.forgot_password_email, email);
        click(flow, R.id.forgot_password_request_code);
        // The reset fields appear only once the code request has been answered.
        runUntil(() -> flow.findViewById(R.id.forgot_password_reset_group).isShown());
        // The newest mail for the address holds the reset code.
        type(flow, R.id.forgot_password_code, lastCode(email));
        type(flow, R.id.forgot_password_new_password, "better4567");
        click(flow, R.id.forgot_password_reset);
        // A successful reset closes the flow with the user logged in.
        runUntil(flow::isFinishing);
        assertTrue(api.isLoggedIn());
    }

    @Test
    public void profile_changedCityReadsBackAfterARestart_changedEmailIsConfirmedByCode_deleteClearsIt() throws Exception {
        login(account("secret123"), "secret123");
        // A Host created and torn down before the profile's answer arrives; the Hosts that follow
        // must still work.
        Robolectric.buildActivity(Host.class).create().start().stop().destroy(); // left before the profile comes
        ActivityController<Host> first = Robolectric.buildActivity(Host.class).setup();
        runUntil(() -> "Rostock".equals(text(first.get(), R.id.profile_place)));
        type(first.get(), R.id.profile_place, "Greifswald");
        click(first.get(), R.id.profile_save);
        // The confirmation text shows after saving.
        assertShown(first.get(), app.getString(R.string.profile_changed_text));
        // The next Host is built after this one is destroyed, so the place it shows is loaded anew
        // and not carried over in views.
        first.pause().stop().destroy();

        Host main = Robolectric.buildActivity(Host.class).setup().get();
        runUntil(() -> "Greifswald".equals(text(main, R.id.profile_place)));

        String newEmail = "moved" + System.nanoTime() + "@example.org";
        type(main, R.id.profile_email, newEmail);
        click(main, R.id.profile_save);
        // A one-slot array, so that the lambda can hand the captured intent out.
        Intent[] started = new Intent[1];
        // Drains started intents until the one for RegisterActivity shows up; other activities
        // started along the way are skipped.
        runUntil(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && RegisterActivity.class.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        // The captured intent launches the code screen as the profile asked for it.
        FragmentActivity code = Robolectric.buildActivity(RegisterActivity.class, started[0]).setup().get();
        assertShown(code, newEmail);
        type(code, R.id.mail_code, lastCode(newEmail));
        click(code, R.id.mail_code_confirm);
        runUntil(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // The profile, fetched anew from the server, now has the new address.
        assertEquals(newEmail, profileEmail());

        click(main, R.id.profile_delete);
        // Confirms the delete dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> !api.isLoggedIn());
        // Deleting the account also clears the stored profile.
        assertNull(UserPreferences.getInstance(app).getProfile());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Hosts the profile as MainActivity's settings row does (showFragment with ProfileFragment.newInstance(false));
     * MainActivity itself isn't used: its start page belongs to the home area.
     */
    public static class Host extends FragmentActivity implements BaseMainFragment.FragmentListener {
        /**
         * Builds the container in code with the id that showFragment adds into, then shows the
         * profile.
         */
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.fragment_container);
            setContentView(container);
            showFragment(ProfileFragment.newInstance(false), null, null);
        }

        @Override
        public void showFragment(BaseMainFragment fragment, String title, String tag) {
            // Adds rather than replaces, and puts the fragment on the back stack under the given
            // tag.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
        }
    }

    /**
     * Waits for a non-null result; an error sets null, so the wait does not end on an error.
     */
    private String profileEmail() {
        AtomicReference<ProfileResult> answer = new AtomicReference<>();
        api.loadUserProfile(app, (result, error) -> answer.set(result));
        runUntil(() -> answer.get() != null);
        return answer.get().getProfile().getEmail();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void login(String email, String password) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Stores whichever of result or error arrives, so the wait ends either way and the assert
        // below then reports a failed login.
        api.login(app, email, password, (result, error) -> answer.set(result != null ? result : error));
        runUntil(() -> answer.get() != null);
        assertTrue(api.isLoggedIn());
    }

    /**
     * Waits until the view exists and is shown, clicks it, then idles the main looper so that work
     * posted by the click runs before the caller goes on.
     */
    private static void click(Activity activity, int id) {
        runUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        // Waits only for the view to exist, not to be shown; setText then runs the view's text
        // watchers at once.
        runUntil(() -> activity.findViewById(id) != null);
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Every text shown: the window's views and those of the dialogs open over it. */
    private static String shown(FragmentActivity activity) {
        StringBuilder s = new StringBuilder();
        collect(activity.getWindow().getDecorView(), s);
        // Dialogs have windows of their own, so the dialogs of showing DialogFragments are walked
        // as well.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), s);
        }
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        // A view that is not visible skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields extend TextView, so their texts are collected too, one per line.
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
        }
    }

    private static void assertShown(FragmentActivity activity, String text) {
        // Passes once the text appears as a substring of all the collected texts.
        runUntil(() -> shown(activity).contains(text));
    }

    private String lastCode(String email) {
        List<com.google.gson.JsonObject> mails = server.mailbox(email);
        // The code field of the last mail in the address's mailbox.
        return mails.get(mails.size() - 1).get("code").getAsString();
    }

    /**
     * Runs one request with a callback that stores result and error together, waits for the answer
     * and requires a non-null result.
     */
    private void call(java.util.function.Consumer<ApiService.Callback<ProfileRequest>> request) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        request.accept((result, error) -> answer.set(new Object[]{result, error}));
        runUntil(() -> answer.get() != null);
        assertNotNull(answer.get()[0]);
    }

    /** A registered and confirmed account (not logged in). */
    private String account(String password) {
        // A new address per call, since the server is shared across tests.
        String email = "u" + System.nanoTime() + "@example.org";
        // Registers with place Rostock and zip code 18055, which the profile tests read back, and
        // with a Consent built from false.
        call(cb -> api.register(new RegistrationRequest("Main Street 1", "05.01.1990", "Rostock", email, "Anna",
                "Berg", password, "", "18055", new Consent(false), "female"), cb));
        // Confirms with the code the registration mailed, so the account can log in.
        call(cb -> api.verifyEmail(email, lastCode(email), cb));
        return email;
    }
}
