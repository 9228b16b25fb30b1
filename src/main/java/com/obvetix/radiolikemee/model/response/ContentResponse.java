package com.obvetix.radiolikemee.model.response;

/**
 * Answer of the legacy Content endpoint; the app reads none of its fields.
 */
public class ContentResponse {
}
