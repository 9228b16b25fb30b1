package com.obvetix.radiolikemee.ui.fragments.messenger.items;

import com.obvetix.regiocastapi.model.profile.ProfileResponseData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A row of the chat: its date (stored form), whether it is still being sent, and its result
 * (null while none is known).
 */
public abstract class MessengerItem {

    private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final ProfileResponseData profile;
    private boolean loading;
    private Boolean success;
    private String date;

    MessengerItem(ProfileResponseData profile, boolean loading) {
        this.profile = profile;
        this.loading = loading;
    }

    public static String getDateForStoring() {
        return new SimpleDateFormat(STORED_FORMAT, Locale.US).format(new Date());
    }

    /** The time of day (HH:mm) of a stored date. */
    public static String getSimpleDate(String storedDate) throws ParseException {
        Date date = new SimpleDateFormat(STORED_FORMAT, Locale.US).parse(storedDate);
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    public ProfileResponseData getProfile() {
        return profile;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading, Boolean success) {
        this.loading = loading;
        this.success = success;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
