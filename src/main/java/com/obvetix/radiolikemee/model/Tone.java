package com.obvetix.radiolikemee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * An alarm tone of the backend's tone list: its name, the sound file name (looked up among the
 * app's raw sounds by NotificationSoundResolver) and the URL of its preview.
 */
public class Tone implements Parcelable {

    private String id;
    private String name;
    private String sound;
    private String url;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getSound() { return sound; }
    public String getUrl() { return url; }

    /**
     * Tones from the items of a tone response (any objects with the same field names).
     */
    public static ArrayList<Tone> fromList(List<?> items) {
        Gson gson = new Gson();
        ArrayList<Tone> tones = gson.fromJson(gson.toJsonTree(items), new TypeToken<ArrayList<Tone>>() {
        }.getType());
        return tones != null ? tones : new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Tone> CREATOR = new Creator<Tone>() {
        @Override
        public Tone createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Tone.class);
        }

        @Override
        public Tone[] newArray(int size) {
            return new Tone[size];
        }
    };
}
