/*
 * Holds one immutable deep-link command as built by CommandParser.parse, parcelled as five strings
 * in a fixed order and rebuilt through the same constructor.
 */
package com.obvetix.radiolikemee.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A deep-link command (from a push message or a link): what to open, its id or address, the text
 * shown for it and, when it asks for one, the question confirmed before it runs.
 */
public class CommandNew implements Parcelable {

    public enum CommandType { STREAM, WEB, AUDIO, PODCAST_EPISODE, PODCAST, PODCAST_SERIE, ALARM, MESSENGER, HOME }

    private final CommandType type;
    private final String value;
    private final String id;
    private final String message;
    private final String confirmationMessage;

    public CommandNew(CommandType type, String value, String id, String message, String confirmationMessage) {
        this.type = type;
        this.value = value;
        this.id = id;
        this.message = message;
        this.confirmationMessage = confirmationMessage;
    }

    public CommandType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getConfirmationMessage() {
        return confirmationMessage;
    }

    /**
     * True for any non-empty question, so a null or empty confirmationMessage needs no
     * confirmation; parse fills it only for links from a push.
     */
    public boolean needsConfirmation() {
        return !TextUtils.isEmpty(confirmationMessage);
    }

    @Override
    public String toString() {
        // Leaves out id, message and confirmation and shows only kind and value, e.g. "STREAM:X".
        return type + ":" + value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name() needs a non-null type; parse always supplies one, because typeOf falls back to
        // HOME.
        dest.writeString(type.name());
        dest.writeString(value);
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(confirmationMessage);
    }

    public static final Creator<CommandNew> CREATOR = new Creator<CommandNew>() {
        @Override
        public CommandNew createFromParcel(Parcel in) {
            // Arguments are read left to right, matching the five writes above; the order must
            // change in both places together.
            return new CommandNew(CommandType.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public CommandNew[] newArray(int size) {
            return new CommandNew[size];
        }
    };
}
