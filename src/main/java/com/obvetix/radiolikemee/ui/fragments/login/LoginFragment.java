/*
 * Collects an e-mail address and password, validates them, and starts the login through the base
 * class's loginUser. An address given beforehand with setEmail is stored in the fragment arguments
 * and copied into the field each time the view is created. The register and forgot-password links
 * only forward to loginFlowViewModel.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvetix.radiolikemee.commons.UiUtils;
import com.obvetix.radiolikemee.ui.fragments.BaseLoginFragment;

import de.antennemv.extra.R;

/**
 * Login form: e-mail and password, checked by LoginParamsValidator before they go to the flow;
 * links to registration and the forgotten password.
 */
public class LoginFragment extends BaseLoginFragment {

    public static final String TAG = LoginFragment.class.getSimpleName();

    private static final String ARG_EMAIL = "arg_email";

    private EditText emailET;
    private EditText passwordET;

    public static BaseLoginFragment newInstance() {
        return new LoginFragment();
    }

    /** Fills the e-mail field; may be called before the fragment is shown. */
    public void setEmail(String email) {
        // Reuses the existing arguments Bundle so its other entries survive; a new one is attached
        // only when none exists yet.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString(ARG_EMAIL, email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        emailET = view.findViewById(R.id.login_email);
        passwordET = view.findViewById(R.id.login_password);
        Bundle args = getArguments();
        // Only a stored address overwrites the field; with no arguments or no address, the field
        // keeps its layout default.
        if (args != null && args.getString(ARG_EMAIL) != null) {
            emailET.setText(args.getString(ARG_EMAIL));
        }
        view.findViewById(R.id.login_button).setOnClickListener(this::onLoginClick);
        view.findViewById(R.id.login_register).setOnClickListener(v -> loginFlowViewModel.openRegister());
        view.findViewById(R.id.login_forgot_password).setOnClickListener(v -> loginFlowViewModel.openForgotPassword());
        return view;
    }

    private void onLoginClick(View view) {
        String email = emailET.getText().toString().trim();
        // The password is taken as typed, without trimming, while the address is trimmed.
        String password = passwordET.getText().toString();
        // The validator returns both a flag and the string resource to show, so a failed check
        // reports its own reason in the snackbar.
        LoginParamsValidator.LoginParamsCheckResult check = LoginParamsValidator.Companion.validate(email, password);
        if (!check.getCorrect()) {
            UiUtils.showSnackbar(view, check.getErrorCode());
            return;
        }
        UiUtils.hideKeyboard(passwordET);
        loginUser(email, password);
    }
}
