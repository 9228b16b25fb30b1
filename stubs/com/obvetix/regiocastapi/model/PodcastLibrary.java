// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

import java.util.List;

public class PodcastLibrary {
    private List<Feed> feeds;

    public List<Feed> getFeeds() {
        return feeds;
    }

    public static class Feed {
        private String id;
        private List<Episode> episodes;

        public String getId() {
            return id;
        }

        public List<Episode> getEpisodes() {
            return episodes;
        }
    }

    public static class Episode {
        private String id;
        private String title;
        private String audioUrl;
        private String duration;
        private String date;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public String getDuration() {
            return duration;
        }

        public String getDate() {
            return date;
        }
    }
}
