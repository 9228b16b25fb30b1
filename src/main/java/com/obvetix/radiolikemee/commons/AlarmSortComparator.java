/*
 * Sorts alarms by minutes since midnight. 7:30 is 450 and 18:05 is 1085, so 7:30 comes first, and
 * two alarms at the same time compare as equal.
 */
package com.obvetix.radiolikemee.commons;

import android.content.Context;

import com.obvetix.radiolikemee.model.Alarm;

import java.util.Comparator;

/**
 * Orders alarms by their time of day.
 */
public class AlarmSortComparator implements Comparator<Alarm> {

    public AlarmSortComparator(Context context) {
    }

    @Override
    public int compare(Alarm first, Alarm second) {
        return Integer.compare(first.getHour() * 60 + first.getMinute(), second.getHour() * 60 + second.getMinute());
    }
}
