package com.obvetix.radiolikemee.model.response;

/**
 * Answer of the legacy Settings endpoint; the app reads none of its fields.
 */
public class SettingsResponse {
}
