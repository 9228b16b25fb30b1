/*
 * Sends chat messages to the contact API and reports each outcome to the screen through
 * MessengerListener. A send first adds an item through the listener, which returns its position;
 * sendMessage then builds a ContactRequest from the stored auth, device and title data. Server
 * replies and network errors both end in handleResponse, which calls onSendSucceeded or
 * onSendFailed for that position. Camera and gallery results are copied into the cache directory
 * and passed on as image paths. release saves the finished messages to ChatHistory and clears the
 * listener and context, after which late callbacks do nothing.
 */
package com.obvetix.radiolikemee.ui.fragments.messenger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvetix.radiolikemee.api.ApiRequests;
import com.obvetix.radiolikemee.commons.ChatHistory;
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker;
import com.obvetix.radiolikemee.model.ContactRequest;
import com.obvetix.radiolikemee.model.MessageResponse;
import com.obvetix.radiolikemee.parse.ErrorMessages;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.AudioItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.ImageItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.MessengerItem;
import com.obvetix.radiolikemee.ui.fragments.messenger.items.TextItem;

import de.antennemv.extra.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MessengerPresenter {

    /**
     * Passed to ApiRequests with every send.
     */
    private final String requestTag;
    /**
     * Set to null by release; handleResponse, showImageFullscreen and removeItem check for that.
     */
    private MessengerListener listener;
    private final MessengerController controller;
    /**
     * Not final because release clears it; the success callback in sendMessage treats null here as
     * the sign that the presenter was released.
     */
    private Context context;
    private final String authUser, authToken, deviceId;
    private final String osVersion, deviceModel;
    private final String title;

    /**
     * Path of the file handed to the camera app. saveState stores it under "path" and the
     * constructor reads it back, so it survives the screen being rebuilt while the camera is open.
     */
    private String capturedImagePath;

    MessengerPresenter(Context context, MessengerListener listener, MessengerController controller,
                       Bundle savedInstanceState,
                       String requestTag, String authUser, String authToken, String deviceId,
                       String title) {
        this.authUser = authUser;
        this.authToken = authToken;
        this.deviceId = deviceId;

        controller.setPresenter(this);
        osVersion = "Android " + Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        // Without a given title, the request title resource is formatted with the app name.
        if (title != null) {
            this.title = title;
        } else {
            this.title = String.format(
                    context.getString(R.string.messenger_request_title),
                    context.getString(R.string.app_name));
        }

        this.context = context;
        this.requestTag = requestTag;
        this.listener = listener;
        this.controller = controller;

        if (savedInstanceState != null) {
            capturedImagePath = savedInstanceState.getString("path");
        }
    }

    /**
     * createTempFile adds a unique part to the timestamp prefix, so two photos taken in the same
     * second still get different files.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date());
        File image = File.createTempFile(imageFileName, ".jpg",
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        boolean isCreated = image.getParentFile().mkdirs() || image.getParentFile().isDirectory();
        if (!isCreated) {
            Log.e("Messenger", "Directory not created");
        }
        // Recorded as a side effect; the capture branch of onActivityResult reads it and then
        // clears it.
        capturedImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Resends into the same position so the reply updates the existing row; audio is always sent
     * with the fixed text "Audio".
     */
    private void resendItem(int position) {
        MessengerItem item = listener.getItem(position);
        if (item instanceof TextItem) {
            sendMessage(position, ((TextItem) item).getText(), null, false);
        } else if (item instanceof AudioItem) {
            sendMessage(position, "Audio", new File(((AudioItem) item).getAudioPath()), false);
        } else if (item instanceof ImageItem) {
            ImageItem imageItem = (ImageItem) item;
            sendMessage(position, imageItem.getText(), new File(imageItem.getImagePath()), false);
        }
    }

    void pickImage(Fragment f) {
        // Request code 3 matches the gallery case in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        f.startActivityForResult(intent, 3);
    }

    void captureImage(Fragment f) {
        // Request code 2 matches the camera case; EXTRA_OUTPUT makes the camera write the full
        // image into photoFile, and the authority string must match the FileProvider declared for
        // the app. With no camera app or no file, nothing starts and no error is shown.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoUri = FileProvider.getUriForFile(
                        context, "de.antennemv.extra", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                f.startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Works on a copy so the caller's list is left as it was; items still loading are left out of
     * the saved history.
     */
    private void saveMessages(List<MessengerItem> items, Context context) {
        List<MessengerItem> temp = new ArrayList<>(items);
        Iterator<MessengerItem> iterator = temp.iterator();
        while (iterator.hasNext()) {
            MessengerItem item = iterator.next();
            if (item.isLoading()) {
                iterator.remove();
            }
        }
        ChatHistory.save(context, temp);
    }

    private void discardItem(int position) {
        listener.removeItem(position);
    }

    /**
     * Every entry is read and later ones overwrite msg, while one OK entry clears isFail for good.
     * Example: entries [OK, ERROR] end as success with the error text from the second entry;
     * [ERROR, OK] end as success with the OK text. A null response, null body, or no entries gives
     * a failure with an empty message.
     */
    private void handleResponse(MessageResponse response, int position) {
        if (listener != null) {
            boolean isFail = true;
            String msg = "";
            if (response != null
                    && response.getBody() != null
                    && response.getBody().getEntries() != null) {
                if (!response.getBody().getEntries().isEmpty()) {
                    for (MessageResponse.ResponseEntry item : response.getBody().getEntries()) {
                        if (TextUtils.equals(item.getStatus(), "OK")) {
                            isFail = false;
                            msg = context.getString(R.string.messenger_response_ok);
                        } else if (TextUtils.equals(item.getStatus(), "ERROR")) {
                            msg = ErrorMessages.getMessage(context, item.getCode());
                        }
                    }
                }
            }
            if (isFail) {
                listener.onSendFailed(msg, position);
            } else {
                listener.onSendSucceeded(msg, position);
            }
        }
    }

    void onResume() {
        controller.resume();
    }

    void startRecording() {
        controller.startRecording();
    }

    void showImageFullscreen(int position) {
        if (listener != null) {
            listener.showImageFullscreen(position);
        }
    }

    void sendText(String msg) {
        // The listener adds the row and returns its position, which the reply later uses to mark
        // the row.
        sendMessage(listener.addTextItem(true, msg), msg, null, false);
    }

    void removeItem(int position) {
        if (listener != null) {
            listener.removeItem(position);
        }
    }

    /**
     * Both branches copy the chosen image into the cache directory as img_ plus the current
     * milliseconds and .jpg, and report that copy; when saveStream returns false, nothing is
     * reported.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                // The stored path is cleared afterwards whether or not the capture succeeded.
                if (resultCode == Activity.RESULT_OK) {
                    Logger.log("Messenger", "onActivityResult: Image captured successfully.");
                    // Reads back the file the camera wrote to the path chosen in createImageFile.
                    Uri capturedImage = Uri.fromFile(new File(capturedImagePath));
                    try {
                        InputStream imageStream = context.getContentResolver()
                                .openInputStream(capturedImage);
                        String path = context.getCacheDir().getAbsolutePath()
                                + "/img_" + System.currentTimeMillis() + ".jpg";
                        if (NetworkUtils.saveStream(path, imageStream)) {
                            listener.onImageSelected(path);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                capturedImagePath = null;
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        InputStream imageStream = context.getContentResolver()
                                .openInputStream(selectedImage);
                        String path = context.getCacheDir().getAbsolutePath()
                                + "/img_" + System.currentTimeMillis() + ".jpg";
                        if (NetworkUtils.saveStream(path, imageStream)) {
                            listener.onImageSelected(path);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    void onPause() {
        controller.pause();
    }

    /**
     * Saves before dropping the context, because saving needs it; once listener and context are
     * null, late network callbacks do nothing.
     */
    void release(List<MessengerItem> items, Context context) {
        saveMessages(items, context);
        controller.release();
        listener = null;
        this.context = null;
    }

    /**
     * List item 0 resends and item 1 discards; the position is the one the row had when the dialog
     * opened.
     */
    void showFailDialog(final int position) {
        NetworkUtils.showListDialog(context, R.string.messenger_failed_title,
                R.array.messenger_failed_list,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                resendItem(position);
                                break;
                            case 1:
                                discardItem(position);
                                break;
                        }
                    }
                });
    }

    /**
     * A null or empty path does nothing; any exception while adding or sending is only printed.
     */
    void sendFileWithText(String text, String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                sendMessage(listener.addImageItem(filePath, text), text, file, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores null when no capture is pending, and the constructor then restores null.
     */
    void saveState(Bundle outState) {
        outState.putString("path", capturedImagePath);
    }

    void sendAudio(String path) {
        sendMessage(listener.addAudioItem(path), "Audio", new File(path), false);
    }

    /**
     * Every call in this class passes false for deleteAttachment, so attachments are kept after
     * sending.
     */
    private void sendMessage(final int position, String text, final File attachment,
                             final boolean deleteAttachment) {
        // A null text becomes "null" here.
        String request = String.format("%s", text);
        final ContactRequest contactRequest = new ContactRequest(authUser, authToken,
                deviceId, title, request, osVersion, deviceModel, attachment);
        ApiRequests.sendContactRequest(context, contactRequest, requestTag,
                new Response.Listener<MessageResponse>() {
                    @Override
                    public void onResponse(MessageResponse response) {
                        // A null context means release has already run.
                        if (context == null) {
                            return;
                        }
                        handleResponse(response, position);
                        if (deleteAttachment && attachment != null) {
                            try {
                                attachment.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Counted only when the server replied.
                        AnalyticsTracker.trackMessengerSend(context, title);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Report network failures as an error response with code 110.
                        MessageResponse response = new MessageResponse();
                        MessageResponse.ResponseBody body = new MessageResponse.ResponseBody();
                        List<MessageResponse.ResponseEntry> entries = new ArrayList<>();
                        MessageResponse.ResponseEntry entry = new MessageResponse.ResponseEntry();
                        entry.setStatus("ERROR");
                        entry.setCode("110");
                        entries.add(entry);
                        body.setEntries(entries);
                        response.setBody(body);

                        // Network failures take the same path as server replies, so the row gets
                        // the error text for code 110 and the fail state.
                        handleResponse(response, position);
                    }
                });
    }
}
