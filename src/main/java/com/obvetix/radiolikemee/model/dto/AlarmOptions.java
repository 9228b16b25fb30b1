package com.obvetix.radiolikemee.model.dto;

/**
 * The server's answer item for an alarm, under the name the old-alarm import uses.
 */
public class AlarmOptions extends com.obvetix.radiolikemee.model.response.AlarmOptions {
}
