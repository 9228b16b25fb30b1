/*
 * Checks AlarmCalendar.nextOccurrence with times taken from the real clock. at() builds now plus
 * some minutes with seconds and milliseconds cleared, and next() passes its hour, its minute and
 * the chosen weekdays, as strings of Calendar.DAY_OF_WEEK numbers, to nextOccurrence.
 */
package com.obvetix.radiolikemee.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obvetix.radiolikemee.commons.alarm.AlarmCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * nextOccurrence: the earliest moment after now at the time on one of the weekdays.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmCalendarTest {

    /**
     * Turns Calendar weekday numbers into the strings nextOccurrence takes; days(2, 3) gives ["2",
     * "3"].
     */
    private static ArrayList<String> days(int... days) {
        ArrayList<String> list = new ArrayList<>();
        for (int day : days) {
            list.add(String.valueOf(day));
        }
        return list;
    }

    /** now + the given minutes, on the minute. */
    private static Calendar at(int minutesFromNow) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesFromNow);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static Calendar next(Calendar time, int... weekdays) {
        return AlarmCalendar.nextOccurrence(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), days(weekdays));
    }

    @Test
    public void laterTodayIsToday() {
        Calendar time = at(2);
        // Two minutes from now on today's weekday is expected to be that very moment today.
        assertEquals(time.getTimeInMillis(), next(time, time.get(Calendar.DAY_OF_WEEK)).getTimeInMillis());
    }

    @Test
    public void aTimeAlreadyPassedTodayIsNextWeek() {
        // One minute ago on today's weekday has passed, so the next occurrence is the same time
        // seven days later.
        Calendar time = at(-1);
        Calendar expected = (Calendar) time.clone();
        expected.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals(expected.getTimeInMillis(), next(time, time.get(Calendar.DAY_OF_WEEK)).getTimeInMillis());
    }

    @Test
    public void theEarliestOfSeveralDaysWins() {
        Calendar time = at(-1);
        int today = time.get(Calendar.DAY_OF_WEEK);
        // Wraps Saturday (7) around to Sunday (1): 7 % 7 + 1 = 1, while 3 gives 4.
        int tomorrow = today % 7 + 1;
        Calendar expected = (Calendar) time.clone();
        expected.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(expected.getTimeInMillis(), next(time, today, tomorrow).getTimeInMillis());
    }

    @Test
    public void noWeekdaysGiveNoOccurrence() {
        // An empty list and null both give null.
        assertNull(AlarmCalendar.nextOccurrence(7, 30, new ArrayList<>()));
        assertNull(AlarmCalendar.nextOccurrence(7, 30, null));
    }
}
