/*
 * Forwards each menu action for one media item to a MediaActionsListener or to ShareHelper, then
 * hides the menu view; the view, item and listener are fixed at construction and never replaced.
 */
package com.obvetix.radiolikemee.ui.views;

import android.view.View;
import android.widget.LinearLayout;

import com.obvetix.radiolikemee.music.model.MediaItemData;
import com.obvetix.radiolikemee.parse.ShareHelper;
import com.obvetix.radiolikemee.ui.MediaActionsListener;
import com.obvetix.ui_controls.controls.fonts.CustomTextView;

/**
 * The context menu of an item as a view bound with ButterKnife (the same actions as
 * ContextMenuFragment): follow, alarm, sleep timer, share; each action closes the menu.
 */
public class ContextMenu {

    LinearLayout closeMenuButton;
    CustomTextView setAsAlarmButton;

    private final View menuView;
    private final MediaItemData item;
    private final MediaActionsListener listener;

    public ContextMenu(View menuView, MediaItemData item, MediaActionsListener listener) {
        this.menuView = menuView;
        this.item = item;
        this.listener = listener;
    }

    /**
     * GONE hides the menu and frees its layout space while leaving the view in its parent.
     */
    void onCloseButton() {
        menuView.setVisibility(View.GONE);
    }

    void onCloseImageClicked() {
        onCloseButton();
    }

    /**
     * When the item has no element info, setAlarm is still called, with a null id, and the menu
     * closes either way.
     */
    void onSetAsAlarmClicked() {
        listener.setAlarm(item.getElementInfo() != null ? item.getElementInfo().getId() : null);
        onCloseButton();
    }

    void onFollowClicked() {
        listener.toggleFavorite();
        onCloseButton();
    }

    void onSetSleepClicked() {
        listener.startSleepTimer(item);
        onCloseButton();
    }

    void onShareClicked() {
        // The title and media type come from the item itself, and the id comes from its element
        // info, null when that is absent.
        ShareHelper.shareContent(menuView.getContext(), item.getTitle(), item.getMediaType(), item.getElementInfo() != null ? item.getElementInfo().getId() : null);
        onCloseButton();
    }
}
