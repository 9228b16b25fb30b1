/*
 * Turns start-page sections into parcelable home-screen sections: fromSections copies each
 * section's metadata and turns its elements into ChannelItems, and the result then travels between
 * screens as a parcel. The three item getters return one and the same live list.
 */
package com.obvetix.radiolikemee.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvetix.regiocastapi.model.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the start page as the home screen shows it: its type ("button" for a single tile),
 * view mode (tile layout), whether its title shows, and its items.
 */
public class HomeSection implements Parcelable {

    private String id;
    private String title;
    private String type;
    private String tag;
    private String showTitle;
    private String viewMode;
    /**
     * Starts empty, so a section without elements, or one built by the constructor alone, has no
     * items rather than null.
     */
    private ArrayList<ChannelItem> allItemsInSection = new ArrayList<>();

    /**
     * Copies only the metadata; items come in through setItems.
     */
    public HomeSection(Section section) {
        id = section.getId();
        title = section.getTitle();
        type = section.getType();
        tag = section.getTag();
        showTitle = section.getShowTitle();
        viewMode = section.getViewMode();
    }

    /** The sections of the start page with their shown items; faded items only for a logged-in user. */
    public static List<HomeSection> fromSections(List<Section> sections, boolean loggedIn, Context context) {
        List<HomeSection> result = new ArrayList<>();
        // A null list yields an empty result, not null.
        if (sections == null) {
            return result;
        }
        for (Section part : sections) {
            HomeSection section = new HomeSection(part);
            // Sections with a null element list are still added, with no items, so the result has
            // one entry per input section.
            if (part.getElements() != null) {
                section.setItems(ChannelItem.fromElements(part.getElements(), loggedIn, context));
            }
            result.add(section);
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public String getViewMode() {
        return viewMode;
    }

    /**
     * getAllItemsInSection, getChannels and getItems all return this same list, so a change made
     * through one shows in the others.
     */
    public List<ChannelItem> getAllItemsInSection() {
        return allItemsInSection;
    }

    public List<ChannelItem> getChannels() {
        return allItemsInSection;
    }

    public ArrayList<ChannelItem> getItems() {
        return allItemsInSection;
    }

    public void setItems(List<ChannelItem> items) {
        // Copies into a new list, so later changes to the caller's list don't reach the section;
        // null items throws NullPointerException.
        allItemsInSection = new ArrayList<>(items);
    }

    protected HomeSection(Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readString();
        tag = in.readString();
        showTitle = in.readString();
        viewMode = in.readString();
        // Read last, as in writeToParcel; the six strings before it must keep the same order on
        // both sides.
        allItemsInSection = in.createTypedArrayList(ChannelItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(tag);
        dest.writeString(showTitle);
        dest.writeString(viewMode);
        dest.writeTypedList(allItemsInSection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HomeSection> CREATOR = new Creator<HomeSection>() {
        @Override
        public HomeSection createFromParcel(Parcel in) {
            return new HomeSection(in);
        }

        @Override
        public HomeSection[] newArray(int size) {
            return new HomeSection[size];
        }
    };
}
