// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

/** One podcast series with its episodes. */
public class Series {
    private String id;
    private String title;
    private String description;
    private Image image;
    private Taxonomy taxonomy;
    private List<PodcastLibrary.Episode> episodes;

    public String getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public Image getImage() {
        return image;
    }
    public Taxonomy getTaxonomy() {
        return taxonomy;
    }
    public List<PodcastLibrary.Episode> getEpisodes() {
        return episodes;
    }
}
