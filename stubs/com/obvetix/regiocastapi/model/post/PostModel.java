// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model.post;

/** A JSON body posted to a URL (relative ones against the base URL). */
public class PostModel {
    private String url;
    private Object body;

    public String getUrl() {
        return url;
    }
    public Object getBody() {
        return body;
    }

    public PostModel(String url, Object body) {
        this.url = url;
        this.body = body;
    }
}
