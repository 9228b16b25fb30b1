// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

/** One programme or song of an EPG; type "music" for a song. */
public class EPGEntry {
    private String type;
    /** Start in epoch milliseconds. */
    private Long startTime;
    private List<Item> list;
    private List<Section> sections;

    public String getType() {
        return type;
    }
    public Long getStartTime() {
        return startTime;
    }
    public List<Item> getList() {
        return list;
    }
    public List<Section> getSections() {
        return sections;
    }

    public static class Item {
        private List<EPGEntryXX> list;

        public List<EPGEntryXX> getList() {
            return list;
        }
    }

    public static class Section {
        private List<SectionEntry> entries;

        public List<SectionEntry> getEntries() {
            return entries;
        }
    }

    public static class SectionEntry {
        private String id;
        private String title;
        private String subtitle;
        private String imageUrl;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
