package com.obvetix.radiolikemee.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.obvetix.radiolikemee.api.ViewReporter;
import com.obvetix.radiolikemee.ui.dialogs.MessageDialog;

import de.antennemv.extra.R;

public class BaseFragment extends Fragment {

    /**
     * Creation time in milliseconds, as a string. It is null until onCreate() has run.
     */
    private String timestamp;

    private void reportView() {
        ViewReporter.getInstance(getActivity()).report(getTimestamp());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    protected String getTimestamp() {
        return timestamp;
    }

    /**
     * The dialog is shown only when a host activity exists and is not finishing, isResumed() is true and
     * isRemoving() is false. Otherwise the call does nothing and the listener is never attached.
     */
    public void showDialog(int type, String message, MessageDialog.DismissListener listener){
        if (getActivity() != null
                && !getActivity().isFinishing()
                && isResumed() && !isRemoving()) {
            MessageDialog md = MessageDialog.newInstance(type, message);
            md.setDismissListener(listener);
            // The tag contains the current time, so dialogs shown in different milliseconds get
            // distinct tags.
            md.show(getActivity().getSupportFragmentManager().beginTransaction(), "Dialog" + System.currentTimeMillis());
        }
    }

    /** Whether back, with this fragment on screen, is answered by scrolling to its top. */
    public boolean canHandleBack() {
        return true;
    }

    public void scrollToTop() {
    }

    /**
     * True or false decides whether the sticky player shows over this fragment; null leaves it to
     * the shared policy.
     */
    public Boolean getControlsOverride() {
        return null;
    }

    /** This fragment stopped being the content fragment. */
    public void onContentHidden() {
    }

}
