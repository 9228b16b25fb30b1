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
     * Creation time in milliseconds, as a string. It is null until e() has run.
     */
    private String timestamp;

    private void reportView() {
        ViewReporter.getInstance(P()).report(getTimestamp());
    }

    @Override
    public void G0() {
        super.G0();
        reportView();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        timestamp = String.valueOf(System.currentTimeMillis());
    }

    protected String getTimestamp() {
        return timestamp;
    }

    /**
     * The dialog is shown only when a host activity exists and is not finishing, C0() is true and
     * B0() is false. Otherwise the call does nothing and the listener is never attached.
     */
    public void showDialog(int type, String message, MessageDialog.DismissListener listener){
        if (P() != null
                && !P().isFinishing()
                && C0() && !B0()) {
            MessageDialog md = MessageDialog.newInstance(type, message);
            md.setDismissListener(listener);
            // The tag contains the current time, so dialogs shown in different milliseconds get
            // distinct tags.
            md.a(P().E().a(), "Dialog" + System.currentTimeMillis());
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
