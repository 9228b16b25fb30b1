/*
 * Collects an issue and a message and sends them, with the user and listener ids and device
 * details, through ApiRequests.sendContactRequest. The issue comes from SelectIssueFragment, which
 * is opened with the current choice and reports back through setSelectedIssue. Progress is shown
 * while the request runs, and a sent message clears the text field.
 */
package com.obvetix.radiolikemee.ui.fragments.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.model.ContactRequest;
import com.obvetix.radiolikemee.model.MessageResponse;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;

import de.antennemv.extra.R;

/**
 * The contact form: an issue chosen on SelectIssueFragment and a message, sent to the station's
 * contact URL. Both are required.
 */
public class ContactFragment extends BaseMainFragment {
    public static final String TAG = "ContactFragment";

    /**
     * Kept apart from issueView because setSelectedIssue can run while no view exists;
     * onCreateView copies it into the new view.
     */
    private String selectedIssue;
    private TextView issueView;
    private EditText messageView;

    public static BaseMainFragment newInstance() {
        return new ContactFragment();
    }

    public void setSelectedIssue(String issue) {
        selectedIssue = issue;
        if (issueView != null) issueView.setText(issue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        issueView = view.findViewById(R.id.contact_issue);
        messageView = view.findViewById(R.id.contact_message);
        if (selectedIssue != null) issueView.setText(selectedIssue);
        issueView.setOnClickListener(v -> showFragment(SelectIssueFragment.newInstance(selectedIssue),
                getString(R.string.contact_select_issue), "SelectIssueFragment"));
        view.findViewById(R.id.contact_send).setOnClickListener(v -> send());
        return view;
    }

    private void send() {
        String message = messageView.getText().toString().trim();
        // Both the issue and the trimmed message must be non-empty, so a message of only spaces
        // counts as missing.
        if (TextUtils.isEmpty(selectedIssue) || TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), R.string.contact_missing_field, Toast.LENGTH_SHORT).show();
            return;
        }
        UserPreferences preferences = UserPreferences.getInstance(requireContext());
        // Device details are sent as "Android " plus the OS release, for example "Android 13",
        // together with Build.MODEL.
        ContactRequest request = new ContactRequest(preferences.getUserId(), "", preferences.getListenerId(), selectedIssue,
                message, "Android " + Build.VERSION.RELEASE, Build.MODEL, null);
        showProgress();
        ApiRequests.sendContactRequest(requireContext(), request, getRequestTag(), this::onSent, error -> {
            hideProgress();
            Toast.makeText(getContext(), R.string.contact_failed, Toast.LENGTH_SHORT).show();
        });
    }

    private void onSent(MessageResponse response) {
        hideProgress();
        // Progress is hidden before the context check, so it ends even when the fragment has left;
        // only the field and the toast need a context.
        if (getContext() == null) return;
        messageView.setText("");
        Toast.makeText(getContext(), R.string.contact_sent, Toast.LENGTH_SHORT).show();
    }
}
