/*
 * Returns a start-page element's image URL exactly as the element stores it, with no sizing or
 * rewriting of the URL.
 */
package com.obvetix.radiolikemee.commons;

import android.content.Context;

import com.obvetix.regiocastapi.model.Element;

public final class ImageHelpers {

    private ImageHelpers() {
    }

    /** Image URLs of start-page elements. */
    public static final class ElementImages {

        private ElementImages() {
        }

        public static String getImageUrl(Element element, Context context) {
            return element.getImage();
        }
    }
}
