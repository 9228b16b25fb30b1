package com.obvetix.radiolikemee.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.obvetix.radiolikemee.model.Command;
import com.obvetix.radiolikemee.model.CommandNew;
import com.obvetix.radiolikemee.model.CommandParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandParserTest {

    @Test
    public void kindComesFromTheLastPathSegmentAndValueFromId() {
        // p1 becomes the command's id, separate from the id query parameter ep1, which becomes the
        // value.
        CommandNew c = CommandParser.parse(Uri.parse("http://localhost/app/podcast-episode?id=ep1&message=New"), "p1", true);
        assertEquals(CommandNew.CommandType.PODCAST_EPISODE, c.getType());
        assertEquals("ep1", c.getValue());
        assertEquals("New", c.getMessage());
        assertEquals("p1", c.getId());
        assertEquals(CommandNew.CommandType.MESSENGER, CommandParser.parse(Uri.parse("radiolikemee://messenger"), null, true).getType());
        assertEquals(CommandNew.CommandType.HOME, CommandParser.parse(Uri.parse("http://localhost/app/unknown"), null, true).getType());
    }

    @Test
    public void onlyAPushAsksForConfirmation() {
        Uri uri = Uri.parse("http://localhost/app/stream?id=ch1&confirm=Play%3F");
        assertTrue(CommandParser.parse(uri, null, true).needsConfirmation());
        // The same URI with false as the third argument asks for no confirmation.
        assertFalse(CommandParser.parse(uri, null, false).needsConfirmation());
        // Without a confirm parameter, even true asks for none.
        assertFalse(CommandParser.parse(Uri.parse("http://localhost/app/stream?id=ch1"), null, true).needsConfirmation());
    }

    @Test
    public void launchLinksOpenASmartLinkOrPlayAChannel() {
        // smartlink: is an opaque URI; the part after the colon becomes the value.
        Command smart = CommandParser.UriCommandFactory.create(Uri.parse("smartlink:sleep_aid"), "", false);
        assertEquals(Command.Type.SMART_LINK, smart.getType());
        assertEquals("sleep_aid", smart.getValue());
        Command channel = CommandParser.UriCommandFactory.create(Uri.parse("http://localhost/app/stream?id=ch2"), "", false);
        assertEquals(Command.Type.CHANNEL, channel.getType());
        assertEquals("ch2", channel.getValue());
    }
}
