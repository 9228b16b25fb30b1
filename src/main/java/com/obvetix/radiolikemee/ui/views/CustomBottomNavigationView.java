/*
 * Implements a five-tab bottom bar whose tabs are views from custom_bottom_navigation_view, with
 * the selected state marking the current tab. initView inflates the layout, binds the views and
 * builds one MenuItem per tab in the fixed order home, messenger, alarm, settings, podcasts. A tap
 * calls the matching handler, which passes that MenuItem to the registered listener and moves the
 * highlight only if the listener returns true. The select methods move the highlight from code,
 * some through the listener and some directly.
 */
package com.obvetix.radiolikemee.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvetix.radiolikemee.chat.PushMessaging;
import com.obvetix.radiolikemee.model.MenuItem;

import de.antennemv.extra.R;

import java.util.ArrayList;

public class CustomBottomNavigationView extends FrameLayout {

    /**
     * Decides whether a tab change is accepted; while null, taps, selectHome and selectTab change
     * nothing.
     */
    private OnNavigationItemSelectedListener navigationListener;

    @BindView(R.id.bottom_navigation_home)
    protected View homeButton;
    @BindView(R.id.bottom_navigation_messenger)
    protected TextView messengerButton;
    @BindView(R.id.bottom_navigation_messenger_counter)
    protected TextView messengerCountButton;
    @BindView(R.id.bottom_navigation_alarm)
    protected View alarmButton;
    @BindView(R.id.bottom_navigation_settings)
    protected View settingsButton;
    @BindView(R.id.bottom_navigation_podcast)
    protected View podcastsButton;

    /**
     * Order matters because the click handlers fetch items by position, e.g. onAlarmSelected uses
     * get(2), so reordering the adds below breaks the tab mapping.
     */
    private ArrayList<MenuItem> menuItems;

    public CustomBottomNavigationView(Context context) {
        super(context);
        initView(context);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_bottom_navigation_view, this, true);
        // Binding must follow inflation, since the tab views are looked up among this view's
        // children.
        ButterKnife.bind(this);

        // Home starts highlighted without asking the listener, which cannot be set yet during
        // construction.
        homeButton.setSelected(true);

        // The label depends on PushMessaging.isSupported(), while the messenger MenuItem title
        // below always uses the messenger string.
        messengerButton.setText(PushMessaging.isSupported() ? R.string.norrozo : R.string.messenger);

        // MAKE MENU ITEMS
        menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.id.home_menu_item, null));
        menuItems.add(new MenuItem(R.id.participate_menu_item, context.getString(R.string.messenger), true));
        menuItems.add(new MenuItem(R.id.alarm_menu_item, context.getString(R.string.alarm)));
        menuItems.add(new MenuItem(R.id.setting_menu_item, context.getString(R.string.settings)));
        menuItems.add(new MenuItem(R.id.podcasts_menu_item, null));
    }

    /**
     * All five tabs are deselected before a caller selects one, so a single highlight remains.
     */
    private void clearSelection() {
        homeButton.setSelected(false);
        messengerButton.setSelected(false);
        alarmButton.setSelected(false);
        settingsButton.setSelected(false);
        podcastsButton.setSelected(false);
    }

    public void hidePodcastsButton(){
        podcastsButton.setVisibility(GONE);
    }

    public boolean isHomeSelected() {
        return homeButton.isSelected();
    }

    public void selectAlarm() {
        clearSelection();
        alarmButton.setSelected(true);
    }

    /**
     * Unlike selectAlarm and selectMessenger, this goes through the listener, so home is
     * highlighted only if the listener accepts it.
     */
    public void selectHome() {
        onHomeSelected();
    }

    public void selectMessenger() {
        clearSelection();
        messengerButton.setSelected(true);
    }

    @OnClick(R.id.bottom_navigation_alarm)
    protected void onAlarmSelected() {
        // The listener is asked first; returning false leaves the previous highlight in place.
        if (navigationListener != null && navigationListener.onNavigationItemSelected(menuItems.get(2))) {
            clearSelection();
            alarmButton.setSelected(true);
        }
    }

    @OnClick(R.id.bottom_navigation_home)
    protected void onHomeSelected() {
        if (navigationListener != null && navigationListener.onNavigationItemSelected(menuItems.get(0))) {
            clearSelection();
            homeButton.setSelected(true);
        }
    }

    @OnClick(R.id.bottom_navigation_messenger)
    protected void onMessengerSelected() {
        if (navigationListener != null && navigationListener.onNavigationItemSelected(menuItems.get(1))) {
            clearSelection();
            messengerButton.setSelected(true);
        }
    }

    @OnClick(R.id.bottom_navigation_podcast)
    protected void onPodcastSelected() {
        if (navigationListener != null && navigationListener.onNavigationItemSelected(menuItems.get(4))) {
            clearSelection();
            podcastsButton.setSelected(true);
        }
    }

    @OnClick(R.id.bottom_navigation_settings)
    protected void onSettingsSelected() {
        if (navigationListener != null && navigationListener.onNavigationItemSelected(menuItems.get(3))) {
            clearSelection();
            settingsButton.setSelected(true);
        }
    }

    public void setChatIcons() {
        messengerButton.setCompoundDrawablesWithIntrinsicBounds(null, messengerButton.getContext().getResources().getDrawable(R.drawable.selector_navigation_icon_norrozo), null, null);
    }

    /**
     * Zero or negative counts hide the badge; e.g. 3 shows "3", while 0 hides it and clears its
     * text.
     */
    public void setMessengerCount(int count) {
        if (count > 0) {
            messengerCountButton.setText(String.valueOf(count));
            messengerCountButton.setVisibility(VISIBLE);
        } else hideMessengerCount();
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        navigationListener = listener;
    }

    public void hideMessengerCount(){
        messengerCountButton.setVisibility(GONE);
        messengerCountButton.setText("");
    }

    /**
     * Only indexes 0 to 3 are handled; any other value, including 4 for podcasts, does nothing.
     * Each case goes through the listener like a tap.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                onHomeSelected();
                break;
            case 1:
                onMessengerSelected();
                break;
            case 2:
                onAlarmSelected();
                break;
            case 3:
                onSettingsSelected();
                break;
        }
    }

    /**
     * Moves the highlight by the item's menu id without calling the listener; an id outside the
     * five cases leaves the selection unchanged.
     */
    public void selectMenuItem(MenuItem item) {
        switch (item.getMenuId()) {
            case R.id.home_menu_item:
                clearSelection();
                homeButton.setSelected(true);
                break;
            case R.id.participate_menu_item:
                clearSelection();
                messengerButton.setSelected(true);
                break;
            case R.id.alarm_menu_item:
                clearSelection();
                alarmButton.setSelected(true);
                break;
            case R.id.setting_menu_item:
                clearSelection();
                settingsButton.setSelected(true);
                break;
            case R.id.podcasts_menu_item:
                clearSelection();
                podcastsButton.setSelected(true);
                break;
        }
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

}
