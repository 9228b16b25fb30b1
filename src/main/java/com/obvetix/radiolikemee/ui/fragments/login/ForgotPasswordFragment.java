/*
 * Resets a forgotten password in two steps on one screen. Requesting a code validates the address,
 * asks the backend to mail a code and, on success, reveals the reset group. Resetting sends the
 * address, code and new password, then logs in through loginUser with the new password. Both
 * requests show the loading state while running and show the server's error message in a dialog on
 * failure.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.UiUtils;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.ui.fragments.BaseLoginFragment;

import de.antennemv.extra.R;

/**
 * Forgotten password: a code is mailed to the address, then the code and a new password set it;
 * the new password then logs in.
 */
public class ForgotPasswordFragment extends BaseLoginFragment {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    private EditText emailET;
    private EditText codeET;
    private EditText passwordET;
    /**
     * Holds the code and new-password fields; onRequestCodeClick makes it visible once a code
     * request succeeds.
     */
    private View resetGroup;

    public static BaseLoginFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        emailET = view.findViewById(R.id.forgot_password_email);
        codeET = view.findViewById(R.id.forgot_password_code);
        passwordET = view.findViewById(R.id.forgot_password_new_password);
        resetGroup = view.findViewById(R.id.forgot_password_reset_group);
        view.findViewById(R.id.forgot_password_request_code).setOnClickListener(this::onRequestCodeClick);
        view.findViewById(R.id.forgot_password_reset).setOnClickListener(this::onResetClick);
        return view;
    }

    private void onRequestCodeClick(View view) {
        String email = emailET.getText().toString().trim();
        if (!NetworkUtils.isValidEmail(email)) {
            UiUtils.showSnackbar(view, R.string.error_email_not_valid);
            return;
        }
        setLoading(true);
        ApiService.obtain(requireContext()).requestEmailCode(email, (result, error) -> {
            // Skips the result when the fragment is no longer attached, since the answer can
            // arrive after the user has left.
            if (!isAdded()) return;
            setLoading(false);
            if (result != null) {
                resetGroup.setVisibility(View.VISIBLE);
            } else {
                showDialog(0, error.getMessage(), null);
            }
        });
    }

    private void onResetClick(View view) {
        // The address is read again here rather than kept from the code request, so an edit made
        // in between is what gets reset; it is not revalidated at this step.
        String email = emailET.getText().toString().trim();
        String code = codeET.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces count as part of it and must
        // pass isValidPassword.
        String password = passwordET.getText().toString();
        if (TextUtils.isEmpty(code)) {
            UiUtils.showSnackbar(view, R.string.error_fill_in_required_fields);
            return;
        }
        if (!NetworkUtils.isValidPassword(password)) {
            UiUtils.showSnackbar(view, R.string.error_password_not_valid);
            return;
        }
        UiUtils.hideKeyboard(passwordET);
        setLoading(true);
        ApiService.obtain(requireContext()).resetPassword(email, password, code, (result, error) -> {
            if (!isAdded()) return;
            setLoading(false);
            if (result != null) {
                loginUser(email, password);
            } else {
                showDialog(0, error.getMessage(), null);
            }
        });
    }
}
