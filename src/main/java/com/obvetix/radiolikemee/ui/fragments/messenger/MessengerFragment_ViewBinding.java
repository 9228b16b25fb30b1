/*
 * Binds nine view fields of the messenger fragment from its inflated layout. Five of them are
 * wired to the fragment's click methods through debouncing listeners: camera, mic, send, cancel
 * image and preview. Those five views are also kept here so unbind can remove their listeners.
 * unbind also nulls every bound field on the fragment and can run only once per binding object.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.antennemv.extra.R;

public class MessengerFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind. A null here makes a repeated unbind throw.
   */
  private MessengerFragment target;
  
  private View cameraView;
  
  private View micView;
  
  private View sendView;
  
  private View cancelImageView;
  
  private View previewView;
  
  /**
   * Every lookup uses findRequiredView or findRequiredViewAsType, which throw if an id is absent
   * from source. Each layout id must therefore exist in the inflated view.
   */
  public MessengerFragment_ViewBinding(final MessengerFragment messengerFragment, View source) {
    this.target = messengerFragment;
    View view = Utils.findRequiredView(source, R.id.imageViewCamera, "field 'imageViewCamera' and method 'openImageSelectDialog'");
    messengerFragment.imageViewCamera = view;
    this.cameraView = view;
    // Debounced, so a quick double tap calls openImageSelectDialog only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            messengerFragment.openImageSelectDialog();
          }
        });
    view = Utils.findRequiredView(source, R.id.imageViewMic, "field 'imageViewMic' and method 'openAudioRecordView'");
    messengerFragment.imageViewMic = view;
    this.micView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            messengerFragment.openAudioRecordView();
          }
        });
    view = Utils.findRequiredView(source, R.id.imageViewSend, "field 'imageViewSend' and method 'send'");
    messengerFragment.imageViewSend = view;
    this.sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            messengerFragment.send();
          }
        });
    // These fields have no click handler. The lookup and the cast happen in one call, and no view
    // is kept for unbind.
    messengerFragment.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    messengerFragment.imageBackgroundWrapper = Utils.findRequiredView(source, R.id.imageBackgroundWrapper, "field 'imageBackgroundWrapper'");
    view = Utils.findRequiredView(source, R.id.imageViewCancelImage, "field 'imageViewCancelImage' and method 'cancelImageSending'");
    messengerFragment.imageViewCancelImage = view;
    this.cancelImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            messengerFragment.cancelImageSending();
          }
        });
    view = Utils.findRequiredView(source, R.id.imageViewPreview, "field 'imageViewPreview' and method 'openLargePreview'");
    // The field needs an ImageView, while the kept view stays a plain View that is only used to
    // clear its listener.
    messengerFragment.imageViewPreview = Utils.castView(view, R.id.imageViewPreview, "field 'imageViewPreview'", ImageView.class);
    this.previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            messengerFragment.openLargePreview();
          }
        });
    messengerFragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    messengerFragment.messageRecordingView = Utils.findRequiredView(source, R.id.messageRecordingView, "field 'messageRecordingView'");
  }
  
  @Override
  public void unbind() {
    MessengerFragment messengerFragment = this.target;
    if (messengerFragment != null) {
      this.target = null;
      messengerFragment.imageViewCamera = null;
      messengerFragment.imageViewMic = null;
      messengerFragment.imageViewSend = null;
      messengerFragment.editText = null;
      messengerFragment.imageBackgroundWrapper = null;
      messengerFragment.imageViewCancelImage = null;
      messengerFragment.imageViewPreview = null;
      messengerFragment.recyclerView = null;
      messengerFragment.messageRecordingView = null;
      // The listeners hold the fragment, so each is removed before the kept view is dropped.
      this.cameraView.setOnClickListener(null);
      this.cameraView = null;
      this.micView.setOnClickListener(null);
      this.micView = null;
      this.sendView.setOnClickListener(null);
      this.sendView = null;
      this.cancelImageView.setOnClickListener(null);
      this.cancelImageView = null;
      this.previewView.setOnClickListener(null);
      this.previewView = null;
      return;
    } 
    // The fragment calls unbind in onDestroyView. Each new view gets a fresh binding from
    // ButterKnife.bind, so this is reached only on a double unbind of the same binding.
    throw new IllegalStateException("Bindings already cleared.");
  }
}
