/*
 * Shows a full-screen message with an image chosen by type and a close control, and dismisses
 * itself after a timeout. newInstance puts the type and text into the arguments, and onCreateView
 * reads them to fill the layout. Each onResume posts a fresh timer and onStop removes it, so the
 * countdown restarts whenever the dialog comes back. The close control and the timer both dismiss
 * only a showing dialog, then tell the optional listener and pass the type.
 */
package com.obvetix.radiolikemee.ui.dialogs;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;

import de.antennemv.extra.R;

public class MessageDialog extends DialogFragment {

  private String message;
  private DismissListener dismissListener;
  private Handler handler;
  private Runnable dismissRunnable;
  /**
   * Read from the arguments in onCreateView and reported to the dismiss listener.
   */
  private int dialogType;

  /**
   * Type and message go into the arguments rather than fields, so they survive the fragment being
   * recreated.
   */
  public static MessageDialog newInstance(int dialogType, String message) {
    final MessageDialog dialog = new MessageDialog();
    Bundle args = new Bundle();
    args.putInt("dialog_type", dialogType);
    args.putString("dialog_message", message);
    dialog.setArguments(args);

    return dialog;
  }

  public interface DismissListener {
    void onDismiss(Dialog dialog, int dialogType);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The handler is created here, on the thread running onResume, so the timed dismiss runs on
    // that thread.
    handler = new Handler();
    // Dismisses the dialog on its own after three seconds.
    dismissRunnable = new Runnable() {
      @Override
      public void run() {
        if (getDialog() != null && getDialog().isShowing()) {
          getDialog().dismiss();
          if (dismissListener != null) {
            dismissListener.onDismiss(getDialog(), dialogType);
          }
        }
      }
    };
    handler.postDelayed(dismissRunnable, 3000);
  }


  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      // Full-screen dialog that is also shown over the lock screen.
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);
      dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      }
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      // Back presses and outside touches do not close it; only the close control or the timer
      // does.
      dialog.setCancelable(false);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops a pending timeout so it cannot fire while the dialog is stopped.
    if (handler != null && dismissRunnable != null) {
      handler.removeCallbacks(dismissRunnable);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.dialog_message, container, false);
    // A window feature must be requested before the dialog gets its content, so this is done while
    // the view is still being created.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    dialogType = getArguments().getInt("dialog_type");
    message = getArguments().getString("dialog_message");
    // Types 1 and 2 share an image; any other type leaves the image view as inflated.
    switch (dialogType) {
      case 0:
        ((ImageView) v.findViewById(R.id.custom_dialog_image)).setImageResource(2131231057);
        break;
      case 1:
        ((ImageView) v.findViewById(R.id.custom_dialog_image)).setImageResource(2131230980);
        break;
      case 2:
        ((ImageView) v.findViewById(R.id.custom_dialog_image)).setImageResource(2131230980);
        break;
    }
    ((CustomTextView) v.findViewById(R.id.custom_dialog_message)).setText(message);
    v.findViewById(R.id.close_view_dialog_message).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getDialog() != null && getDialog().isShowing()) {
          getDialog().dismiss();
          if (dismissListener != null) {
            dismissListener.onDismiss(getDialog(), dialogType);
          }
        }
      }
    });

    return v;
  }

  /**
   * Returns this so it can be chained after newInstance. The listener is kept only in a field, not
   * in the arguments.
   */
  public MessageDialog setDismissListener(DismissListener listener) {
    this.dismissListener = listener;
    return this;
  }
}
