// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Analytics categories of a channel or podcast, four levels and ids. */
public class Taxonomy implements Parcelable {
    private List<String> firstLevel;
    private List<String> secondLevel;
    private List<String> thirdLevel;
    private List<String> fourthLevel;
    private List<String> ids;

    protected Taxonomy(Parcel in) {
        firstLevel = in.createStringArrayList();
        secondLevel = in.createStringArrayList();
        thirdLevel = in.createStringArrayList();
        fourthLevel = in.createStringArrayList();
        ids = in.createStringArrayList();
    }

    /** True when all five lists are there. */
    public boolean hasValues() {
        return firstLevel != null && secondLevel != null && thirdLevel != null && fourthLevel != null && ids != null;
    }

    public List<String> getFirstLevel() {
        return firstLevel;
    }

    public List<String> getSecondLevel() {
        return secondLevel;
    }

    public List<String> getThirdLevel() {
        return thirdLevel;
    }

    public List<String> getFourthLevel() {
        return fourthLevel;
    }

    public List<String> getIds() {
        return ids;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(firstLevel);
        dest.writeStringList(secondLevel);
        dest.writeStringList(thirdLevel);
        dest.writeStringList(fourthLevel);
        dest.writeStringList(ids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Taxonomy> CREATOR = new Creator<Taxonomy>() {
        @Override
        public Taxonomy createFromParcel(Parcel in) {
            return new Taxonomy(in);
        }

        @Override
        public Taxonomy[] newArray(int size) {
            return new Taxonomy[size];
        }
    };
}
