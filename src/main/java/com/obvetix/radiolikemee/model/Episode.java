/*
 * Turns a podcast library episode into a parcelable copy of five strings: its id, title, audio
 * URL, duration and date.
 */
package com.obvetix.radiolikemee.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvetix.regiocastapi.model.PodcastLibrary;

import java.util.ArrayList;
import java.util.List;

/** One episode of a podcast series element (ChannelItem); duration in seconds. */
public class Episode implements Parcelable {

    private final String id;
    private final String title;
    private final String audioUrl;
    private final String duration;
    private final String date;

    /**
     * Takes each value once, so the copy doesn't follow later changes of the library object.
     */
    public Episode(PodcastLibrary.Episode episode) {
        id = episode.getId();
        title = episode.getTitle();
        audioUrl = episode.getAudioUrl();
        duration = episode.getDuration();
        date = episode.getDate();
    }

    /**
     * Reads in the same order writeToParcel writes; both must change together.
     */
    protected Episode(Parcel in) {
        id = in.readString();
        title = in.readString();
        audioUrl = in.readString();
        duration = in.readString();
        date = in.readString();
    }

    /** The element's episodes; none when it has no list. */
    public static List<Episode> createList(Context context, List<PodcastLibrary.Episode> episodes) {
        // Context is not used; a null list gives an empty list, and each entry goes through the
        // copying constructor, so a null entry throws NullPointerException.
        List<Episode> list = new ArrayList<>();
        if (episodes != null) {
            for (PodcastLibrary.Episode episode : episodes) {
                list.add(new Episode(episode));
            }
        }
        // Always a new mutable list, never null.
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(audioUrl);
        dest.writeString(duration);
        dest.writeString(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
