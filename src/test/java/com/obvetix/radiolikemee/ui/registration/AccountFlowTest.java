/*
 * Creates a confirmed account on a backend replacement and checks that logging out ends the app's
 * session. setUp points AppSettings and ApiService at the server and clears any earlier session.
 * call turns a callback request into a blocking one that fails on error. register, lastCode and
 * loginAndWait chain into confirmedAccount, which registers, verifies with the newest mailed code,
 * then logs in through LoginViewModel.
 */
package com.obvetix.radiolikemee.ui.registration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.obvetix.radiolikemee.TestSupport.runUntil;

import android.app.Activity;
import android.app.Application;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.model.LoginCredentials;
import com.obvetix.radiolikemee.preferences.AppSettings;
import com.obvetix.regiocastapi.model.auth.ProfileRequest;
import com.obvetix.regiocastapi.model.user.Consent;
import com.obvetix.regiocastapi.model.user.RegistrationRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The logout through ApiService after a login through LoginViewModel, against the backend replacement
 * (the account's e-mail code is read from its mailbox, as a user reads their mail).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    /**
     * Static and started once by the first setUp, so all tests share one server and every account
     * already registered on it.
     */
    private static BackendServer server;
    /**
     * Together with nanoTime, makes each registered address unique, since the shared server keeps
     * earlier accounts.
     */
    private static int counter;

    private Application app;
    private Activity activity;
    private ApiService api;
    private LoginViewModel model;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        app = RuntimeEnvironment.getApplication();
        String base = server.getBaseUrl() + "/";
        // The same base URL is stored for the app and turned into ApiService's auth URL.
        new AppSettings(app).setBaseUrl(base);
        api = ApiService.obtain(app);
        api.setBaseUrl(ApiManager.authUrl(base));
        // Starts each test logged out.
        api.logout(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        model = new LoginViewModel(app);
        // Empty forever-observers give both LiveData an active observer without a lifecycle owner,
        // and loginAndWait reads their values.
        model.loginResult().observeForever(r -> { });
        model.authFailure().observeForever(r -> { });
    }

    private <T> T call(java.util.function.Consumer<ApiService.Callback<T>> request) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The callback stores result and error together, and the non-null array is what runUntil
        // waits for.
        request.accept((result, error) -> answer.set(new Object[]{result, error}));
        runUntil(() -> answer.get() != null);
        // The failure message is the ApiError's message when there is an error, so a failed
        // request shows the backend's reason.
        assertNull(answer.get()[1] == null ? null : ((com.obvetix.regiocastapi.model.ApiError) answer.get()[1]).getMessage(), answer.get()[1]);
        @SuppressWarnings("unchecked") T result = (T) answer.get()[0];
        return result;
    }

    private String lastCode(String email) {
        List<com.google.gson.JsonObject> mails = server.mailbox(email);
        return mails.get(mails.size() - 1).get("code").getAsString();
    }

    private String register(String password) {
        String email = "user" + (++counter) + "-" + System.nanoTime() + "@example.org";
        // Only the e-mail and the password vary; the other fields are fixed sample data.
        this.<ProfileRequest>call(cb -> api.register(new RegistrationRequest("Main Street 1", "05.01.1990", "Rostock", email, "Anna",
                "Berg", password, "", "18055", new Consent(false), "female"), cb));
        return email;
    }

    private void loginAndWait(String email, String password) {
        model.login(new LoginCredentials(email, password, false), activity);
        // Either outcome ends the wait, and confirmedAccount then requires a login result.
        runUntil(() -> model.loginResult().getValue() != null || model.authFailure().getValue() != null);
    }

    private String confirmedAccount(String password) {
        String email = register(password);
        // Verifies with the code from the newest mail for this address.
        this.<ProfileRequest>call(cb -> api.verifyEmail(email, lastCode(email), cb));
        loginAndWait(email, password);
        assertNotNull(model.loginResult().getValue());
        return email;
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        confirmedAccount("secret123");
        // The static logout is called, and the instance obtained in setUp is then asked whether a
        // session remains.
        ApiService.logout(app);
        assertFalse(api.isLoggedIn());
    }
}
