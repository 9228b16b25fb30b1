/*
 * Checks ErrorMessages.getMessage against the app's string resources: a listed code returns the
 * text of its resource, and an unlisted code or a null code returns empty text rather than
 * throwing.
 */
package com.obvetix.radiolikemee.parse;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.antennemv.extra.R;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void knownCodeGivesItsMessage() {
        assertEquals(context.getString(R.string.error_110), ErrorMessages.getMessage(context, "110"));
    }

    @Test
    public void unlistedOrUnreadableCodeGivesEmptyText() {
        assertEquals("", ErrorMessages.getMessage(context, "105"));
        assertEquals("", ErrorMessages.getMessage(context, null));
    }
}
