package com.obvetix.radiolikemee.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A content type of a narrated alarm (weather, traffic, news ...): its title, type name, image and
 * content items (the first item's id is what the alarm stores; its value "true" means offered).
 */
public class AlarmType {

    private String title;
    private String contentType;
    private String imageUrl;
    private Content content;

    public String getTitle() { return title; }
    public String getContentType() { return contentType; }
    public String getImageUrl() { return imageUrl; }
    public Content getContent() { return content; }

    public static class Content {
        public List<Item> items = new ArrayList<>();

        public List<Item> getItems() { return items; }
    }

    public static class Item {
        public String id;
        public String value;
    }
}
