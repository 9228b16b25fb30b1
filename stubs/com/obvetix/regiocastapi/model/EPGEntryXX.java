// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

public class EPGEntryXX {
    private String artist;
    private String songName;
    private String cover;

    public String getArtist() {
        return artist;
    }
    public String getSongName() {
        return songName;
    }
    public String getCover() {
        return cover;
    }
}
