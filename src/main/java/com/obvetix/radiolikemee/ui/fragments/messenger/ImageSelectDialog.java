/*
 * Shows a dialog that offers two sources for an image, camera or gallery, and reports the choice
 * to a listener. onAttach looks for that listener, first on the host context and then on the
 * parent fragment. onCreateDialog builds an AlertDialog whose item index picks the listener
 * callback. onDetach clears the listener, so a pick made after the dialog leaves its host reaches
 * no one.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.ui.dialogs.BaseDialogFragment;

import de.antennemv.extra.R;

public class ImageSelectDialog extends BaseDialogFragment {
    
    /**
     * Set in onAttach and cleared in onDetach; while it is null, every item tap is ignored by the
     * null checks in onClick.
     */
    private ImageSelectListener listener;
    
    /**
     * The arguments bundle is empty, but setting it gives the fragment an arguments object that is
     * restored when the framework rebuilds the fragment with its no-argument constructor.
     */
    public static ImageSelectDialog newInstance() {
        Bundle args = new Bundle();
        ImageSelectDialog fragment = new ImageSelectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the dialog from holding its former host after detaching.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.messenger_dialog_title);
        // The array order fixes the indexes the switch below relies on: camera is 0 and gallery is
        // 1, so reordering the strings means reordering the cases.
        builder.setItems(new String[]{getString(R.string.messenger_dialog_camera),
                getString(R.string.messenger_dialog_gallery)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (listener != null) {
                                    listener.onCameraSelected();
                                }
                                break;
                            case 1:
                                if (listener != null) {
                                    listener.onGallerySelected();
                                }
                                break;
                        }
                    }
                });
        // Cancel only dismisses the dialog; the listener gets no callback for it.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is checked before getParentFragment(). If neither implements the interface, the
        // listener stays null, only a log line is written, and picking an item has no effect.
        if (context instanceof ImageSelectListener) {
            this.listener = (ImageSelectListener) context;
        } else if (getParentFragment() instanceof ImageSelectListener) {
            this.listener = (ImageSelectListener) getParentFragment();
        } else {
            Logger.log("ImageSelectDialog", "onAttach: "
                    + context.toString() + " must implement " + ImageSelectListener.class.getName());
        }
    }

    /**
     * Implemented by the hosting activity or the parent fragment and found by the instanceof
     * checks in onAttach.
     */
    public interface ImageSelectListener {
        void onCameraSelected();
        void onGallerySelected();
    }
}
