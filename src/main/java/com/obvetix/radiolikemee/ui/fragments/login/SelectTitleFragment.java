/*
 * Title picker for the registration form. It marks the stored choice with a checkmark and, on a
 * tap, broadcasts the chosen Gender locally with action "genderAction" and extra "genderSelected",
 * then pops itself off the back stack. RegisterFragment's genderReceiver listens for that action
 * and extra.
 */
package com.obvetix.radiolikemee.ui.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.commons.Gender;
import com.obvetix.radiolikemee.ui.fragments.BaseLoginFragment;

import de.antennemv.extra.R;

public class SelectTitleFragment extends BaseLoginFragment {

    public static final String TAG = SelectTitleFragment.class.getSimpleName();

    @BindView(R.id.select_title_mr)
    protected TextView selectTitleMr;
    @BindView(R.id.select_title_mrs)
    protected TextView selectTitleMrs;
    @BindView(R.id.select_title_other)
    protected TextView selectTitleOther;

    private Unbinder unbinder;

    /**
     * Does nothing when detached, since both the broadcast manager and the back stack need the
     * activity. The result is sent first, then the back stack is popped.
     */
    private void sendGenderResult(Gender gender) {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent result = new Intent();
        result.setAction("genderAction");
        result.putExtra("genderSelected", gender);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(result);
        activity.getSupportFragmentManager().popBackStack();

    }

    /**
     * storedGender is compared against the option labels' text, so it must match one label exactly
     * for a checkmark to appear.
     */
    public static BaseLoginFragment newInstance(String storedGender) {

        Bundle arguments = new Bundle();
        arguments.putString("arg_selected", storedGender);
        SelectTitleFragment fragment = new SelectTitleFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_title, container, false);
        unbinder = ButterKnife.bind(this, view);

        // With no arguments no option is marked.
        if (getArguments() != null) {

            // Only the first matching label gets the checkmark; an empty or unmatched stored value
            // marks none.
            if (TextUtils.equals(selectTitleMr.getText(), getArguments().getString("arg_selected", ""))) {
                selectTitleMr.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_icon_checkmark, 0);
            } else if (TextUtils.equals(selectTitleMrs.getText(), getArguments().getString("arg_selected", ""))) {
                selectTitleMrs.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_icon_checkmark, 0);
            } else if (TextUtils.equals(selectTitleOther.getText(), getArguments().getString("arg_selected", ""))) {
                selectTitleOther.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_icon_checkmark, 0);
            }
        }

        return view;

    }

    @OnClick(R.id.select_title_mr)
    void selectTitleMrClick() {
        selectGender(Gender.MALE);

    }

    @OnClick(R.id.select_title_mrs)
    void selectTitleMrsClick() {
        selectGender(Gender.FEMALE);
    }

    @OnClick(R.id.select_title_other)
    void selectTitleOtherClick() {

        selectGender(Gender.OTHER);

    }

    /**
     * Every option goes through here, so each tap both sends a result and closes the screen.
     */
    private void selectGender(Gender gender) {

        sendGenderResult(gender);

    }
}
