// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
package com.obvetix.regiocastapi.model;

/** The newsletter offer. */
public class Catalog {
    private Image image;
    private String headline;
    private String body;
    private String declineButtonText;
    private String acceptButtonText;

    public Image getImage() {
        return image;
    }
    public String getHeadline() {
        return headline;
    }
    public String getBody() {
        return body;
    }
    public String getDeclineButtonText() {
        return declineButtonText;
    }
    public String getAcceptButtonText() {
        return acceptButtonText;
    }
}
