/*
 * Runs the chat screen: a list of messages and replies, plus an input area for text, an attached
 * image or a voice recording. onCreateView binds the views and puts the input area into its empty
 * text state. onActivityCreated then builds the MessengerPresenter, its MessengerController and
 * RecordingView, and the MessengerAdapter loaded from ChatHistory, so presenter and adapter are
 * null until then. The fragment hands itself to the presenter and controller as MessengerListener,
 * and those callbacks add, update and remove adapter items by list position. The camera and mic
 * buttons check runtime permissions before doing anything.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obvetix.radiolikemee.commons.ChatHistory;
import com.obvetix.radiolikemee.commons.UiUtils;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.commons.image.ImageLoader;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.fragments.PhotoFragment;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.AudioItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.ImageItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.MessengerItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.ResponseTextItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.TextItem;
import com.obvetix.regiocastapi.model.profile.ProfileResponseData;

import de.antennemv.extra.R;

import java.util.Arrays;
import java.util.List;

public class MessengerFragment extends BaseMainFragment implements ImageSelectDialog.ImageSelectListener, MessengerListener {
  /**
   * Shared by every instance and used only to delay opening the image picker dialog.
   */
  private static final Handler uiHandler = new Handler();
  
  @BindView(R.id.editText)
  protected EditText editText;
  
  @BindView(R.id.imageBackgroundWrapper)
  protected View imageBackgroundWrapper;
  
  @BindView(R.id.imageViewCamera)
  protected View imageViewCamera;
  
  @BindView(R.id.imageViewCancelImage)
  protected View imageViewCancelImage;
  
  @BindView(R.id.imageViewMic)
  protected View imageViewMic;
  
  @BindView(R.id.imageViewPreview)
  protected ImageView imageViewPreview;
  
  @BindView(R.id.imageViewSend)
  protected View imageViewSend;
  
  /**
   * Set by onImageSelected and cleared by resetInputArea. send() sends text only when this is null
   * or empty.
   */
  private String imagePath;
  
  // Swaps the camera and mic buttons for the send button while text is entered
  private InputVisibilityWatcher inputWatcher;
  
  @BindView(R.id.messageRecordingView)
  protected View messageRecordingView;
  
  /**
   * Created in onActivityCreated. The listener callbacks below all work on its positions.
   */
  private MessengerAdapter messageAdapter;
  
  private Unbinder unbinder;
  
  @BindView(R.id.recyclerView)
  protected RecyclerView recyclerView;
  
  /**
   * Also created in onActivityCreated. It receives savedInstanceState there, which pairs with
   * saveState in onSaveInstanceState.
   */
  private MessengerPresenter presenter;
  
  /**
   * The bundle is empty, so the subject and header-title keys read in onActivityCreated() are absent.
   */
  public static MessengerFragment newInstance() {
    Bundle bundle = new Bundle();
    MessengerFragment messengerFragment = new MessengerFragment();
    messengerFragment.setArguments(bundle);
    return messengerFragment;
  }
  
  /**
   * onActivityCreated reads both values back: the subject goes to the presenter and the header
   * title to the adapter.
   */
  public static MessengerFragment newInstance(String subject, String headerTitle) {
    Bundle bundle = new Bundle();
    bundle.putString("arg_message_subject", subject);
    bundle.putString("arg_header_title", headerTitle);
    MessengerFragment messengerFragment = new MessengerFragment();
    messengerFragment.setArguments(bundle);
    return messengerFragment;
  }
  
  /**
   * The scroll runs 200 ms later, when the fragment may be gone. getActivity() and recyclerView are
   * therefore checked again inside the runnable.
   */
  private void scrollToPosition(final int position) {
    if (this.recyclerView != null)
      this.recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (MessengerFragment.this.getActivity() != null) {
                RecyclerView recyclerView = MessengerFragment.this.recyclerView;
                if (recyclerView != null)
                  recyclerView.scrollToPosition(position);
              } 
            }
          },  200L); 
  }
  
  /**
   * Reached only after RECORD_AUDIO is granted, either at once in requestRecordAudioPermission or
   * later in onRequestPermissionsResult with code 2.
   */
  private void startRecording() {
    this.presenter.startRecording();
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After unbind every bound view field is null, and a second unbind throws. release works on
    // the adapter's message list, which holds no views.
    this.unbinder.unbind();
    this.presenter.release(this.messageAdapter.getMessages(), getActivity());
  }
  
  @Override
  public void onResume() {
    super.onResume();
    this.presenter.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
    this.presenter.onPause();
  }
  
  /**
   * Returns the position addItem reports, so the caller can later refer to the new item by that
   * position.
   */
  @Override
  public int addAudioItem(String path) {
    return this.messageAdapter.addItem(new AudioItem(path, true, UserPreferences.getInstance(getActivity()).getProfile()));
  }
  
  @Override
  public int addImageItem(String path, String text) {
    return this.messageAdapter.addItem(new ImageItem(path, text, true, UserPreferences.getInstance(getActivity()).getProfile()));
  }
  
  @Override
  public int addTextItem(boolean own, String text) {
    return this.messageAdapter.addItem(new TextItem(true, text, UserPreferences.getInstance(getActivity()).getProfile()));
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_messenger, container, false);
    setHasOptionsMenu(true);
    this.unbinder = ButterKnife.bind(this, view);
    // The watcher hides camera and mic and shows send whenever the text field is non-empty.
    this.inputWatcher = new InputVisibilityWatcher(Arrays.asList(new View[] { this.imageViewCamera, this.imageViewMic }), this.imageViewSend);
    this.editText.addTextChangedListener(this.inputWatcher);
    // Sets the starting visibilities. It also removes and re-adds the watcher just attached, so
    // the watcher ends up attached only once.
    resetInputArea();
    return view;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ProfileResponseData profileResponseData = UserPreferences.getInstance(getActivity()).getProfile();
    // The sender name is first name, one space, and last name. With no stored profile, the name
    // and email are empty strings. getArguments() is non-null because both newInstance methods set
    // a bundle.
    this.presenter = new MessengerPresenter(getActivity(), this, new MessengerController(this, getActivity(), new RecordingView(this.messageRecordingView), this.player), savedInstanceState, getRequestTag(), (profileResponseData != null) ? (profileResponseData.getFirstName() + " " + profileResponseData.getLastName()) : "", (profileResponseData != null) ? profileResponseData.getEmail() : "", "", getArguments().getString("arg_message_subject"));
    this.messageAdapter = new MessengerAdapter(this, getActivity(), this.presenter, this.player, getArguments().getString("arg_header_title"));
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
    this.messageAdapter.setItems(ChatHistory.load(getActivity()));
    this.recyclerView.setLayoutManager(linearLayoutManager);
    this.recyclerView.setAdapter(this.messageAdapter);
    this.recyclerView.scrollToPosition(this.messageAdapter.getItemCount() - 1);
    hideLoading();
  }
  
  @OnClick(R.id.imageViewCancelImage)
  protected void cancelImageSending() {
    resetInputArea();
  }
  
  @Override
  public MessengerItem getItem(int position) {
    // Removes the reply that follows the item, then updates the item with true and a null status
    // and date, then returns it. Removing the following reply leaves the item's own position
    // unchanged.
    this.messageAdapter.removeResponseAfter(position);
    this.messageAdapter.updateItem(this.recyclerView, position, true, null, null);
    return this.messageAdapter.getItem(position);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    host.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.messenger_header));
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The presenter writes its own state. It receives the same bundle back through its constructor
    // in onActivityCreated.
    this.presenter.saveState(outState);
  }
  
  protected void openImagePicker() {
    // Shows the picker dialog 300 ms later as a child fragment tagged image_picker. Its camera or
    // gallery choice comes back through onCameraSelected or onGallerySelected.
    uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            ImageSelectDialog.newInstance().show(MessengerFragment.this.getChildFragmentManager(), "image_picker");
          }
        },  300L);
  }
  
  @OnClick(R.id.imageViewMic)
  protected void openAudioRecordView() {
    requestRecordAudioPermission();
  }
  
  @OnClick(R.id.imageViewCamera)
  protected void openImageSelectDialog() {
    requestImagePickerPermissions();
  }
  
  @OnClick(R.id.imageViewPreview)
  protected void openLargePreview() {
    // Only opens the full-size view when an image is attached.
    if (this.imagePath != null)
      PhotoFragment.newInstance(this.imagePath).show(getChildFragmentManager(), "PhotoFullscreen"); 
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results of activities the presenter starts with this fragment, from captureImage or
    // pickImage, land here and are passed straight on.
    this.presenter.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onCameraSelected() {
    Logger.log("Messenger", "onCameraSelected");
    this.presenter.captureImage(this);
  }
  
  @Override
  public void onGallerySelected() {
    Logger.log("Messenger", "onGallerySelected");
    this.presenter.pickImage(this);
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Request code 1 is the storage-and-camera pair from requestImagePickerPermissions, and 2 is
    // the microphone from requestRecordAudioPermission. An empty result array counts as denied.
    if (requestCode != 1) {
      if (requestCode == 2)
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startRecording();
        } else {
          NetworkUtils.showSnackbar(this.recyclerView, R.string.messenger_mic_denied);
        }  
    } else if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
      openImagePicker();
    } else {
      NetworkUtils.showSnackbar(this.recyclerView, R.string.messenger_storage_denied);
    } 
  }
  
  @Override
  public void onSendFailed(String message, int position) {
    // Marks the item at position as not sent and stamps it with a storing date. A server message,
    // if any, is inserted as a reply directly below it. Unlike onSendSucceeded, nothing is written
    // to ChatHistory here.
    this.messageAdapter.updateItem(this.recyclerView, position, false, Boolean.valueOf(false), MessengerItem.getDateForStoring());
    if (message != null) {
      this.messageAdapter.insertItemAt(position + 1, new ResponseTextItem(message, ResponseTextItem.getDateForStoring(), UserPreferences.getInstance(getActivity()).getProfile()));
      scrollToLatest();
    } 
  }
  
  @Override
  public void onSendSucceeded(String message, int position) {
    // The item is marked as sent. History is saved only when a reply message came back, after the
    // reply has been inserted, so the saved list includes it.
    this.messageAdapter.updateItem(this.recyclerView, position, false, Boolean.valueOf(true), MessengerItem.getDateForStoring());
    if (message != null) {
      this.messageAdapter.insertItemAt(position + 1, new ResponseTextItem(message, ResponseTextItem.getDateForStoring(), UserPreferences.getInstance(getActivity()).getProfile()));
      scrollToLatest();
      ChatHistory.save(getActivity(), this.messageAdapter.getMessages());
    } 
  }
  
  @Override
  public void removeItem(int position) {
    // The following reply is removed while position still points at the item. Removing the item
    // first would shift later items up by one.
    this.messageAdapter.removeResponseAfter(position);
    this.messageAdapter.removeItem(position);
  }
  
  protected void requestImagePickerPermissions() {
    // Both permissions must already be granted to skip the request. Only the storage permission
    // decides whether the rationale dialog appears first, and either way both are requested with
    // code 1.
    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
      openImagePicker();
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      NetworkUtils.showRationaleDialog(getActivity(), R.string.messenger_storage_rationale, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              MessengerFragment.this.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 1);
            }
          });
    } else {
      requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA }, 1);
    } 
  }
  
  protected void requestRecordAudioPermission() {
    // The mic permission is requested with code 2, behind a rationale dialog when the system asks
    // for one. onRequestPermissionsResult starts the recording after a grant.
    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
        NetworkUtils.showRationaleDialog(getActivity(), R.string.messenger_mic_rationale, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                MessengerFragment.this.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 2);
              }
            });
      } else {
        requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 2);
      } 
    } else {
      startRecording();
    } 
  }
  
  /**
   * Returns the input area to plain text mode: no image, empty text, camera and mic showing, send
   * hidden, keyboard closed.
   */
  private void resetInputArea() {
    this.imagePath = null;
    this.imageViewPreview.setVisibility(View.GONE);
    this.imageViewCancelImage.setVisibility(View.GONE);
    this.imageBackgroundWrapper.setBackgroundColor(Color.TRANSPARENT);
    this.editText.setText("");
    this.imageViewSend.setVisibility(View.GONE);
    this.imageViewCamera.setVisibility(View.VISIBLE);
    this.imageViewMic.setVisibility(View.VISIBLE);
    // Removing before adding keeps exactly one watcher attached, whether showImagePreview had
    // removed it or it was still there. A plain add could attach it twice.
    this.editText.removeTextChangedListener(this.inputWatcher);
    this.editText.addTextChangedListener(this.inputWatcher);
    UiUtils.hideKeyboard(this.editText);
  }
  
  private void scrollToLatest() {
    // Targets the last adapter position after any insert. scrollToPosition delays the scroll by
    // 200 ms.
    scrollToPosition(this.messageAdapter.getItemCount() - 1);
  }
  
  @OnClick(R.id.imageViewSend)
  protected void send() {
    // isEmpty treats both null and "" as no image attached.
    if (TextUtils.isEmpty(this.imagePath)) {
      this.presenter.sendText(this.editText.getText().toString());
    } else {
      this.presenter.sendFileWithText(this.editText.getText().toString(), this.imagePath);
    } 
    // The text was already read and passed to the presenter above, so clearing the field here does
    // not lose it.
    resetInputArea();
    scrollToLatest();
  }
  
  @Override
  public void onImageSelected(String path) {
    // The preview detaches the text watcher, so typing a caption cannot hide send or bring back
    // camera and mic while an image is attached.
    showImagePreview();
    // The preview is loaded at the size given by the messenger_profile_image_size integer
    // resource.
    int imageSize = getContext().getResources().getInteger(R.integer.messenger_profile_image_size);
    ImageLoader.getInstance().loadImage(getActivity(), this.imageViewPreview, path, false, imageSize);
    this.imagePath = path;
  }
  
  @Override
  public void showImageFullscreen(int position) {
    MessengerItem messengerItem = this.messageAdapter.getItem(position);
    // Taps on anything other than an image item open nothing.
    if (messengerItem instanceof ImageItem)
      PhotoFragment.newInstance(((ImageItem)messengerItem).getImagePath()).show(getChildFragmentManager(), "PhotoFullscreen"); 
  }
  
  private void showImagePreview() {
    // Detached until resetInputArea re-attaches it, so send stays visible even with an empty
    // caption.
    this.editText.removeTextChangedListener(this.inputWatcher);
    this.imageViewPreview.setVisibility(View.VISIBLE);
    this.imageViewCancelImage.setVisibility(View.VISIBLE);
    this.imageViewSend.setVisibility(View.VISIBLE);
    this.imageViewCamera.setVisibility(View.GONE);
    this.imageViewMic.setVisibility(View.GONE);
    this.imageBackgroundWrapper.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.messenger_input_area_background));
    this.editText.requestFocus();
    UiUtils.toggleKeyboard(this.editText);
  }
  
  /**
   * Only onTextChanged acts. Any non-empty text shows sendView and hides every view in
   * hiddenViews, and empty text does the reverse.
   */
  private static class InputVisibilityWatcher implements TextWatcher {
    private final List<View> hiddenViews;
    
    private final View sendView;
    
    private InputVisibilityWatcher(List<View> hiddenViews, View sendView) {
      this.hiddenViews = hiddenViews;
      this.sendView = sendView;
    }
    
    @Override
    public void afterTextChanged(Editable s) {}
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s.length() > 0) {
        this.sendView.setVisibility(View.VISIBLE);
        for (View view : this.hiddenViews)
          view.setVisibility(View.GONE); 
      } else {
        this.sendView.setVisibility(View.GONE);
        for (View view : this.hiddenViews)
          view.setVisibility(View.VISIBLE); 
      } 
    }
  }
}
