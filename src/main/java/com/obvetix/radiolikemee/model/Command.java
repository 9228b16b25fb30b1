/*
 * Carries one immutable launch command, its type, its value (channel or smart-link name) and an
 * id, parcelled as three strings in a fixed order.
 */
package com.obvetix.radiolikemee.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A command the app was started with: play a channel, or open a smart link (messenger, sleep aid,
 * alarm overview).
 */
public class Command implements Parcelable {

    public enum Type { CHANNEL, SMART_LINK }

    private final Type type;
    private final String value;
    private final String id;

    public Command(Type type, String value, String id) {
        this.type = type;
        this.value = value;
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // The id is left out, so two commands that differ only by id print alike.
        return type + ":" + value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(value);
        dest.writeString(id);
    }

    public static final Creator<Command> CREATOR = new Creator<Command>() {
        @Override
        public Command createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads match the write order type,
            // value, id; an unknown type name makes valueOf throw IllegalArgumentException.
            return new Command(Type.valueOf(in.readString()), in.readString(), in.readString());
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };
}
