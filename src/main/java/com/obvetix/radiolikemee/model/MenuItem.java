/*
 * Maps a navigation menu entry to the main-screen fragment it opens and carries the entry through
 * a Parcel. getFragment builds a new fragment from the menu id on each call and hands it the
 * stored argument. Ids other than the five known menu items give null.
 */
package com.obvetix.radiolikemee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist.AlarmFragment;
import com.obvetix.radiolikemee.ui.fragments.messenger.MessengerFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.SettingsFragment;
import com.obvetix.radiolikemee.ui.home.HomeFragment;
import com.obvetix.radiolikemee.ui.podcast.home.PodcastsHomeFragment;

import de.antennemv.extra.R;

/**
 * Navigation menu entry: a menu resource id, an optional argument for the fragment it opens, and
 * whether it needs a logged-in user. The login flag is the only field that is not final.
 */
public class MenuItem implements Parcelable {

    private final int menuId;
    private final String argument;

    private boolean requiresLogin;

    /**
     * The two-argument form sets requiresLogin to false.
     */
    public MenuItem(int menuId, String argument) {
        this(menuId, argument, false);
    }

    /**
     * Returns a new fragment on every call, or null for an unknown menu id.
     */
    public BaseMainFragment getFragment() {
        return createFragment(menuId, argument);
    }

    public int getMenuId() {
        return menuId;
    }

    public boolean requiresLogin() {
        return requiresLogin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (id, argument, requiresLogin) must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.menuId);
        dest.writeString(this.argument);
        dest.writeByte(this.requiresLogin ? (byte) 1 : (byte) 0);
    }

    public MenuItem(int menuId, String argument, boolean requiresLogin) {
        this.menuId = menuId;
        this.argument = argument;
        this.requiresLogin = requiresLogin;
    }

    /**
     * Switches on the menu resource id. The argument is attached only when a fragment was created,
     * so an unknown id returns null and the argument is not used.
     */
    private static BaseMainFragment createFragment(int menuId, String argument) {
        BaseMainFragment fragment;
        switch (menuId) {
            case R.id.home_menu_item:
                fragment = HomeFragment.newEmptyInstance();
                break;
            case R.id.podcasts_menu_item:
                fragment = PodcastsHomeFragment.newInstance();
                break;
            case R.id.participate_menu_item:
                fragment = MessengerFragment.newInstance();
                break;
            case R.id.alarm_menu_item:
                fragment = AlarmFragment.newInstance();
                break;
            case R.id.setting_menu_item:
                fragment = SettingsFragment.newInstance();
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment != null)
            BaseMainFragment.setArgument(fragment, argument);
        return fragment;
    }

    /**
     * Rebuilds entries from a Parcel through the protected constructor; newArray only allocates an
     * empty array.
     */
    public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {
        @Override
        public MenuItem createFromParcel(Parcel source) {
            return new MenuItem(source);
        }

        @Override
        public MenuItem[] newArray(int size) {
            return new MenuItem[size];
        }
    };

    /**
     * Reads id, argument and login flag in the order writeToParcel wrote them; any non-zero byte
     * means login is required.
     */
    protected MenuItem(Parcel in) {
        this.menuId = in.readInt();
        this.argument = in.readString();
        this.requiresLogin = in.readByte() != 0;
    }
}
