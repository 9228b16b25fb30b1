/*
 * Describes one narrator by id, name and image, with no setters: the fields are filled only by
 * Gson, and the parcel carries the same JSON both ways.
 */
package com.obvetix.radiolikemee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A narrator (speaker) of the backend's list for radio alarms with spoken content.
 */
public class Narrator implements Parcelable {

    private String id;
    private String name;
    private String image;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Narrator> CREATOR = new Creator<Narrator>() {
        @Override
        public Narrator createFromParcel(Parcel in) {
            // A null string in the parcel gives a null narrator, since Gson returns null for null
            // input.
            return new Gson().fromJson(in.readString(), Narrator.class);
        }

        @Override
        public Narrator[] newArray(int size) {
            return new Narrator[size];
        }
    };
}
