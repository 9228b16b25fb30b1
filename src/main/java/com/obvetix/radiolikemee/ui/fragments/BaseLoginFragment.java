package com.obvetix.radiolikemee.ui.fragments;

import android.content.Context;

import androidx.lifecycle.ViewModelProviders;

import com.obvetix.radiolikemee.model.LoginCredentials;
import com.obvetix.radiolikemee.ui.registration.LoginFlowViewModel;
import com.obvetix.radiolikemee.ui.registration.LoginViewModel;

/**
 * Base of the login and registration screens. They share the flow view model of RegisterActivity,
 * which shows their progress and routes the credentials they hand in.
 */
public class BaseLoginFragment extends BaseFragment {

    protected LoginFlowViewModel loginFlowViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loginFlowViewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel.class);
    }

    public void setLoading(boolean loading) {
        loginFlowViewModel.setProgressVisible(loading);
    }

    /** Hands the credentials to the flow, which logs the user in. */
    public void loginUser(String email, String password) {
        loginFlowViewModel.setCredentials(new LoginCredentials(email, password, false));
    }
}
