// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

public class PodcastHome {
    private List<Highlight> highlights;
    private List<Sections> sections;

    public List<Highlight> getHighlights() {
        return highlights;
    }
    public List<Sections> getSections() {
        return sections;
    }

    public static class Podcast {
        private String id;
        private String title;
        private Image image;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Image getImage() {
            return image;
        }
    }

    public static class Highlight {
        private String flag;
        private String description;
        private Podcast podcast;

        public String getFlag() {
            return flag;
        }

        public String getDescription() {
            return description;
        }

        public Podcast getPodcast() {
            return podcast;
        }
    }

    public static class SectionItem {
        private Podcast podcast;

        public Podcast getPodcast() {
            return podcast;
        }
    }

    public static class Sections {
        private String title;
        private String layout;
        private List<SectionItem> items;

        public String getTitle() {
            return title;
        }

        public String getLayout() {
            return layout;
        }

        public List<SectionItem> getItems() {
            return items;
        }
    }
}
