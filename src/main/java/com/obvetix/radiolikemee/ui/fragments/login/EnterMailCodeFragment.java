/*
 * Confirms an e-mail code with the backend, either as account verification or as an e-mail change,
 * depending on the forRegistration argument. The address, password and mode travel in the
 * arguments set by newInstance and are read back on each use. A confirm click calls verifyEmail or
 * confirmEmail, and onConfirmed passes credentials to the shared loginFlowViewModel. The resend
 * button asks for a fresh code through the matching endpoint.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.UiUtils;
import com.obvetix.radiolikemee.model.LoginCredentials;
import com.obvetix.radiolikemee.ui.fragments.BaseLoginFragment;
import com.obvetix.regiocastapi.model.auth.EmailRequest;
import com.obvetix.regiocastapi.model.auth.ProfileRequest;

import de.antennemv.extra.R;

/**
 * The code mailed to an address: confirms a new account (forRegistration) or a changed e-mail.
 * A confirmed account logs in with the password when it is known, else the login screen opens
 * with the address; a confirmed change ends the flow.
 */
public class EnterMailCodeFragment extends BaseLoginFragment {

    public static final String TAG = EnterMailCodeFragment.class.getSimpleName();

    private static final String ARG_EMAIL = "arg_email";
    private static final String ARG_PASSWORD = "arg_password";
    private static final String ARG_FOR_REGISTRATION = "arg_for_registration";

    private EditText codeET;

    /**
     * The password is not shown on this screen; it is kept only to be handed on after a successful
     * verification.
     */
    public static BaseLoginFragment newInstance(String email, String password, boolean forRegistration) {
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_PASSWORD, password);
        args.putBoolean(ARG_FOR_REGISTRATION, forRegistration);
        EnterMailCodeFragment fragment = new EnterMailCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String email() {
        return requireArguments().getString(ARG_EMAIL, "");
    }

    private boolean forRegistration() {
        // Missing arguments default to the registration path, so verifyEmail and sendEmailCode are
        // used.
        return requireArguments().getBoolean(ARG_FOR_REGISTRATION, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_mail_code, container, false);
        codeET = view.findViewById(R.id.mail_code);
        ((TextView) view.findViewById(R.id.mail_code_info)).setText(getString(R.string.mail_code_info, email()));
        view.findViewById(R.id.mail_code_confirm).setOnClickListener(this::onConfirmClick);
        view.findViewById(R.id.mail_code_resend).setOnClickListener(v -> onResendClick());
        return view;
    }

    private void onConfirmClick(View view) {
        // The code is trimmed, so spaces pasted from a mail are dropped, and an entry of only
        // spaces counts as empty.
        String code = codeET.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            UiUtils.showSnackbar(view, R.string.error_fill_in_required_fields);
            return;
        }
        UiUtils.hideKeyboard(codeET);
        setLoading(true);
        ApiService api = ApiService.obtain(requireContext());
        if (forRegistration()) {
            api.verifyEmail(email(), code, this::onConfirmed);
        } else {
            api.confirmEmail(email(), code, this::onConfirmed);
        }
    }

    private void onConfirmed(ProfileRequest result, com.obvetix.regiocastapi.model.account.ApiError error) {
        // The answer can arrive after the fragment has left its host; returning here keeps it from
        // updating a screen that is gone.
        if (!isAdded()) return;
        setLoading(false);
        if (result == null) {
            showDialog(0, error.getMessage(), null);
            return;
        }
        String password = requireArguments().getString(ARG_PASSWORD, "");
        // An e-mail change hands on an empty password, so only a registration passes the stored
        // one; the third argument is always false here.
        loginFlowViewModel.setCredentials(new LoginCredentials(email(), forRegistration() ? password : "", false));
    }

    private void onResendClick() {
        setLoading(true);
        // One callback serves both resend endpoints: success only ends the loading state, and a
        // null result shows the server's message.
        ApiService.Callback<ProfileRequest> callback = (result, error) -> {
            if (!isAdded()) return;
            setLoading(false);
            if (result == null) {
                showDialog(0, error.getMessage(), null);
            }
        };
        ApiService api = ApiService.obtain(requireContext());
        if (forRegistration()) {
            api.sendEmailCode(email(), callback);
        } else {
            api.requestCode(new EmailRequest(email()), callback);
        }
    }
}
