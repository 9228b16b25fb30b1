/*
 * Robolectric tests that run MainActivity's home screen and player against a server started on a
 * free local port and a bound music service. setUp resets the session shadows, starts the server,
 * saves its URL as the API base and leaves one device favourite, "1004", before binding the
 * service; tearDown undoes this in reverse. Each test first calls openHome, which waits until the
 * home list shows its sections with "chill" as the first item of the first section. The helpers
 * find tiles through the home adapter's private section list, read by reflection, and scroll the
 * outer and inner lists until the wanted view holders exist. Tests that need an account create one
 * on the server and log in through ApiService.
 */
package com.obvetix.radiolikemee.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.model.ChannelItem;
import com.obvetix.radiolikemee.model.HomeSection;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.ui.fragments.WebViewFragment;
import com.obvetix.radiolikemee.ui.home.HomeFragment;
import com.obvetix.radiolikemee.ui.player.MediaListAdapter;
import com.obvetix.radiolikemee.ui.player.PlayerFragment;
import com.obvetix.radiolikemee.ui.player.PlayerViewModel;
import com.obvetix.radiolikemee.ui.podcast.series.DownloadService;
import com.obvetix.radiolikemee.ui.podcast.series.PodcastSeriesFragment;
import com.obvetix.radiolikemee.ui.registration.RegisterActivity;

import de.antennemv.extra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Supplier;

/** Home and player, in MainActivity against the backend replacement and the media service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> service;
    // Kept so a test can recreate the activity, as a turned phone does.
    private ActivityController<MainActivity> screen;
    // Reassigned whenever a new activity is built or recreated, so content() and the shadow
    // lookups always read the newest one.
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs first, before anything below binds the music service.
        SessionShadows.reset();
        // Port 0 lets the server choose a free port, which getBaseUrl then reports.
        server = BackendServer.start(0);
        // Saved before any activity is built, so every API call made by the app goes to this
        // test's server.
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        UserPreferences preferences = UserPreferences.getInstance(app);
        // Clearing first gives each test the same device state: exactly one favourite.
        preferences.clear();
        preferences.addFavorite("1004");
        service = TestSupport.bindMusicService(app);
    }

    @After
    public void tearDown() {
        // Only tests that logged in log out, so the next test starts logged out either way.
        if (ApiService.obtain(app).isLoggedIn()) ApiService.logout(app);
        service.destroy();
        server.stop();
    }

    @Test
    public void homeShowsTheSectionsWithTheFavouriteFirst() throws Exception {
        openHome();
        List<HomeSection> sections = sections();
        assertEquals("foryou", sections.get(0).getId());
        // The favourite section lists its items in server order: chill first, then art-1.
        assertEquals(List.of("chill", "art-1"), ids(sections.get(0)));
        // Written only as a picture for people to look at; nothing compares it.
        shoot("home");
        assertEquals("Example Chill", ((android.widget.TextView) tile("foryou", 0).findViewById(R.id.item_title)).getText().toString());
        // Each tile's image takes its section's size: the first of a "1st highlight" row is big, the channel list's are medium.
        float dp = app.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(app.getResources().getInteger(R.integer.station_size_big) * dp),
                tile("foryou", 0).findViewById(R.id.single_item_image).getWidth());
        assertEquals(Math.round(app.getResources().getInteger(R.integer.station_size_medium) * dp),
                tile("channellist", 0).findViewById(R.id.single_item_image).getWidth());
        // An element that comes without a tag is a tile too.
        com.obvetix.regiocastapi.model.Section untagged = new com.google.gson.Gson().fromJson(
                "{\"id\":\"more\",\"elements\":[{\"elementId\":\"art-2\",\"name\":\"Mehr\"}]}", com.obvetix.regiocastapi.model.Section.class);
        // The first item of the first section built from the untagged JSON must still carry its
        // element id.
        assertEquals("art-2", HomeSection.fromSections(List.of(untagged), false, app).get(0).getItems().get(0).getElementId());
    }

    @Test
    public void aStreamTileOpensThePlayerWhichPlaysItWithItsEpg_swipingPlaysTheNext() throws Exception {
        openHome();
        PlayerFragment player = openPlayer();
        runUntil(() -> TestSupport.playing("80s"));
        // The adapter is read once and then polled; position 0 is the header, so more than two
        // items means the header plus at least two EPG rows.
        MediaListAdapter adapter = (MediaListAdapter) list(player).getAdapter();
        // The EPG's now playing in the header, its entries below.
        runUntil(() -> adapter.getItemCount() > 2 && ((android.widget.TextView) header(player).findViewById(R.id.tvStreamMediaTitle))
                .getText().toString().matches("(Neon Nights|The Tapes|Laser Kids) - .+"));
        shoot("player");

        RecyclerView carousel = header(player).findViewById(R.id.rvCarousel);
        // Scrolling by one station's width moves the carousel from 80s to the next station, 90s,
        // which must then start playing.
        carousel.smoothScrollBy(carousel.getChildAt(0).getWidth(), 0);
        runUntil(() -> TestSupport.playing("90s"));
    }

    @Test
    public void aTurnedPlayersCarouselShowsItsSelectedStation() throws Exception {
        openHome();
        // Index 3 of the channel list is chill, the last of its four stations.
        tile("channellist", 3).performClick();
        runUntil(() -> TestSupport.playing("chill"));
        // The phone is turned: the player comes back with its view model, whose list it has before its carousel is laid out.
        main = screen.recreate().get();
        // After recreation the player has to be found again, and its header at position 0 must be
        // laid out before the carousel is read.
        runUntil(() -> content() instanceof PlayerFragment && list((PlayerFragment) content()).findViewHolderForAdapterPosition(0) != null);
        RecyclerView carousel = header((PlayerFragment) content()).findViewById(R.id.rvCarousel);
        // Gives the carousel time to scroll to the selected station.
        TestSupport.runFor(100);
        // chill, the last of the four stations, is laid out (not the first two)
        assertNotNull(carousel.findViewHolderForAdapterPosition(3));
    }

    @Test
    public void aShorterStationListLeavesNoStaleSelection() {
        openHome();
        // Index 2 of the channel list is 90s, which the adapter must report as its playlist
        // position.
        tile("channellist", 2).performClick();
        runUntil(() -> content() instanceof PlayerFragment && content().getView() != null);
        PlayerFragment player = (PlayerFragment) content();
        MediaListAdapter adapter = (MediaListAdapter) list(player).getAdapter();
        runUntil(() -> adapter.getPlaylistPosition() == 2 && list(player).findViewHolderForAdapterPosition(0) != null);
        // The list shrinks under the selected 90s (index 2): a station tapped before the next layout and the
        // selected item are no longer read past the list's end.
        View station = ((RecyclerView) header(player).findViewById(R.id.rvCarousel)).getChildAt(0);
        // subList(0, 2) keeps the first two stations, so the selected index 2 now lies one past
        // the list's end.
        adapter.setPlaylist(new ViewModelProvider(player).get(PlayerViewModel.class).getMediaItems().getValue().subList(0, 2));
        station.performClick();
        assertNull(adapter.getPlayingItem());
    }

    @Test
    public void aFavouriteThatTheServerDidNotTakeIsTurnedBack() throws Exception {
        openHome();
        login("keen@example.org", "secret-123");
        // The second channel-list item starts out as no favourite of the freshly logged-in
        // account.
        ChannelItem channel = sections().stream().filter(s -> s.getId().equals("channellist")).findFirst().get().getItems().get(1);
        assertFalse(UserPreferences.getInstance(app).isFavorite(channel.getStationId()));
        // With the server down, storing the favourite on the server can only fail.
        server.stop();
        // Feeds the home fragment a result with request code 1004 and the channel under
        // "channel_favorite".
        content().onActivityResult(1004, android.app.Activity.RESULT_OK, new Intent().putExtra("channel_favorite", channel));
        // The favourite shows at once, before the server has answered.
        assertTrue(UserPreferences.getInstance(app).isFavorite(channel.getStationId()));
        // Once the request fails, the favourite is taken back.
        runUntil(() -> !UserPreferences.getInstance(app).isFavorite(channel.getStationId()));
    }

    @Test
    public void aStreamLinkOpensThePlayerOnItsChannel() throws Exception {
        openHome();
        // A second activity is built from a VIEW intent carrying a stream link for chill; setClass
        // sends it to MainActivity.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/app/stream?id=chill"))
                .setClass(app, MainActivity.class)).setup().get();
        runUntil(() -> TestSupport.playing("chill") && content() instanceof PlayerFragment && content().getView() != null);
        // The header names the channel, and the carousel selects it.
        runUntil(() -> "Example Chill".contentEquals(((android.widget.TextView) header((PlayerFragment) content()).findViewById(R.id.tvRadioToolbarTitle)).getText()));
        // chill is fourth in the playlist, position 3, as in the channel list.
        assertEquals(3, ((MediaListAdapter) list((PlayerFragment) content()).getAdapter()).getPlaylistPosition());
    }

    @Test
    public void followStoresTheFavouriteOnTheServer_homeShowsItFirstAfterAReload() throws Exception {
        String email = "fan@example.org";
        openHome();
        login(email, "secret-123");
        // The account has no favourites yet: they replace the device's.
        assertFalse(UserPreferences.getInstance(app).isFavorite("1004"));
        PlayerFragment player = openPlayer();
        // The playing item has to be known before the favourite button can act on it.
        runUntil(() -> ((MediaListAdapter) list(player).getAdapter()).getPlayingItem() != null);
        header(player).findViewById(R.id.buttonStreamFavorite).performClick();
        runUntil(() -> UserPreferences.getInstance(app).isFavorite("1002"));
        // The server's own record is read through a new login, whose profile must list "1002"
        // among its subscriptions.
        runUntil(() -> profile(email, "secret-123").getAsJsonObject("subscriptions").has("1002"));

        main.onBackPressed();
        runUntil(() -> content() instanceof HomeFragment);
        ((HomeFragment) content()).onRefresh();
        // After the reload the favourite section holds 80s before art-1, where it held chill
        // before.
        runUntil(() -> ids(sections().get(0)).equals(List.of("80s", "art-1")));
    }

    @Test
    public void aWebviewTileOpensItsPageUnderItsName_backReturnsHome() throws Exception {
        openHome();
        // Item 1 of the favourite section is art-1, a web page tile.
        tile("foryou", 1).performClick();
        runUntil(() -> content() instanceof WebViewFragment);
        // The shadow WebView reports the last URL it loaded, which must be the page on this test's
        // server.
        assertEquals(server.getBaseUrl() + "/web/news.html", shadowOf((android.webkit.WebView) content().requireView()
                .findViewById(R.id.web_view)).getLastLoadedUrl());
        // Kept across the back press, so the same title view is checked before and after it.
        android.widget.TextView title = main.findViewById(R.id.actionBarTitle);
        assertEquals("Neues vom Sender", title.getText().toString());
        main.onBackPressed();
        runUntil(() -> content() instanceof HomeFragment);
        // Back returns to home and does not close the activity.
        assertFalse(main.isFinishing());
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
    }

    @Test
    public void anEpgRowPlaysItsSong_aSecondTapStopsIt() throws Exception {
        openHome();
        PlayerFragment player = openPlayer();
        // Position 1 is the first EPG row; position 0 is the header.
        runUntil(() -> TestSupport.playing("80s") && list(player).findViewHolderForAdapterPosition(1) != null);
        // Looks the row up on every call, since the list may rebind its holder between polls.
        Supplier<View> row = () -> list(player).findViewHolderForAdapterPosition(1).itemView;
        row.get().findViewById(R.id.clStreamContainer).performClick();
        // The song plays beside the session, which pauses the channel; the row shows pause.
        runUntil(() -> TestSupport.sessionState() == PlaybackStateCompat.STATE_PAUSED && row.get().findViewById(R.id.imageViewPause).isShown());
        row.get().findViewById(R.id.clStreamContainer).performClick();
        // Stopped: the session neither plays nor holds the channel paused.
        runUntil(() -> TestSupport.sessionState() != PlaybackStateCompat.STATE_PAUSED && TestSupport.sessionState() != PlaybackStateCompat.STATE_PLAYING
                && !row.get().findViewById(R.id.imageViewPause).isShown());
    }

    @Test
    public void anAudioTilePlaysInlineWithItsProgress() throws Exception {
        openHome();
        View tile = tile("service", 0);
        // The tile's parent is the section's inner list; holders are found there by position.
        RecyclerView items = (RecyclerView) tile.getParent();
        tile.performClick();
        // Re-reads the holder on each poll, since the click may rebind it; the bar must be visible
        // and past zero.
        runUntil(() -> {
            RecyclerView.ViewHolder holder = items.findViewHolderForAdapterPosition(0);
            View bar = holder == null ? null : holder.itemView.findViewById(R.id.progressBarSound);
            return bar != null && bar.isShown() && ((android.widget.ProgressBar) bar).getProgress() > 0;
        });
    }

    @Test
    public void shareOffersTheLinkOfThePlayingItem() throws Exception {
        openHome();
        PlayerFragment player = openPlayer();
        runUntil(() -> ((MediaListAdapter) list(player).getAdapter()).getPlayingItem() != null);
        header(player).findViewById(R.id.ivContextMenu).performClick();
        // Gives the context menu dialog time to show before it is looked up by its tag.
        TestSupport.runFor(100);
        DialogFragment menu = (DialogFragment) player.getChildFragmentManager().findFragmentByTag("dialogContextMenuTag");
        menu.requireView().findViewById(R.id.tvShare).performClick();
        // Share starts a chooser, whose EXTRA_INTENT carries the text that must end with the 80s
        // stream link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("http://localhost/app/stream?id=80s"));
    }

    @Test
    public void aSeriesTileOpensTheSeries_aTileThatNeedsLoginAsksForItFirst() throws Exception {
        Intent bind = new Intent(app, DownloadService.class);
        // Binding to DownloadService then returns the binder of a service built here, since
        // Robolectric would otherwise have no service to connect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(DownloadService.class).create().get().onBind(bind));
        openHome();
        // While logged out, the messenger tile starts RegisterActivity instead of opening, passing
        // itself as "channel".
        tile("messenger", 0).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("btn-messenger", ((ChannelItem) login.getParcelableExtra("channel")).getElementId());
        // The podcast list tile opens its series without any login.
        tile("podcastlist", 0).performClick();
        runUntil(() -> content() instanceof PodcastSeriesFragment);
        // Logged in, the login screen hands its intent back: the tile opens itself.
        login("chat@example.org", "secret-123");
        // The login intent is returned as the result's data, handing the tile back to the
        // activity.
        shadowOf(main).receiveResult(login, android.app.Activity.RESULT_OK, login);
        runUntil(() -> content().getClass().getSimpleName().startsWith("Messenger"));
    }

    // ---- helpers

    private PlayerFragment openPlayer() {
        // Item 1 of the channel list is the 80s station, the one the player tests expect to play.
        tile("channellist", 1).performClick();
        runUntil(() -> content() instanceof PlayerFragment && content().getView() != null);
        return (PlayerFragment) content();
    }

    private void openHome() {
        // setup drives the activity through create, start and resume.
        screen = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup();
        main = screen.get();
        // Home counts as ready only when its view exists and the first section's first item is
        // chill.
        runUntil(() -> content() instanceof HomeFragment && ((HomeFragment) content()).getView() != null && !sections().isEmpty()
                && !sections().get(0).getItems().isEmpty() && "chill".equals(sections().get(0).getItems().get(0).getElementId()));
    }

    private Fragment content() {
        // The fragment now shown in the main content frame, or null if none.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    private List<HomeSection> sections() {
        RecyclerView home = content().requireView().findViewById(R.id.recycler_view_home);
        // Until the adapter is set, no sections are known, so callers see an empty list.
        if (home.getAdapter() == null) return List.of();
        try {
            // The adapter's private "sections" field is read by reflection; if it is missing, the
            // test fails with an AssertionError.
            java.lang.reflect.Field f = home.getAdapter().getClass().getDeclaredField("sections");
            f.setAccessible(true);
            @SuppressWarnings("unchecked") List<HomeSection> s = (List<HomeSection>) f.get(home.getAdapter());
            return s;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> ids(HomeSection section) {
        return section.getItems().stream().map(ChannelItem::getElementId).collect(java.util.stream.Collectors.toList());
    }

    /** The tile of the section's item, scrolled into view. */
    private View tile(String sectionId, int index) {
        RecyclerView home = content().requireView().findViewById(R.id.recycler_view_home);
        // Scans the sections in order; an unknown section id runs past the list's end and throws.
        int row = 0;
        while (!sections().get(row).getId().equals(sectionId)) row++;
        final int at = row;
        // Scrolls the row into view and waits until its holder is laid out.
        home.scrollToPosition(row);
        runUntil(() -> home.findViewHolderForAdapterPosition(at) != null);
        // A "button" section is one tile in itself, so its row is returned and index plays no
        // part.
        if (sections().get(row).getType().equals("button")) return home.findViewHolderForAdapterPosition(row).itemView;
        RecyclerView items = home.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.section_recycler_view_list);
        // Inside a normal section the inner list is scrolled the same way to reach the item at
        // index.
        items.scrollToPosition(index);
        runUntil(() -> items.findViewHolderForAdapterPosition(index) != null);
        return items.findViewHolderForAdapterPosition(index).itemView;
    }

    private static RecyclerView list(PlayerFragment player) {
        return player.requireView().findViewById(R.id.rvMediaContent);
    }

    private static View header(PlayerFragment player) {
        // The header is the list's first holder; the assert fails if it is not laid out yet.
        RecyclerView.ViewHolder h = list(player).findViewHolderForAdapterPosition(0);
        assertNotNull(h);
        return h.itemView;
    }

    private void login(String email, String password) throws Exception {
        // Registers the account, verifies it with the code from the newest mail to that address,
        // then logs in through the app.
        post("auth/register", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"firstName\":\"Fan\"}");
        List<JsonObject> mail = server.mailbox(email);
        post("auth/email/verify", "{\"email\":\"" + email + "\",\"code\":\"" + mail.get(mail.size() - 1).get("code").getAsString() + "\"}");
        // The callback is left empty; completion is detected by polling isLoggedIn.
        ApiService.obtain(app).login(app, email, password, (result, error) -> { });
        runUntil(() -> ApiService.obtain(app).isLoggedIn());
    }

    private JsonObject profile(String email, String password) {
        try {
            // A fresh login request on the server returns the account's profile object.
            return JsonParser.parseString(post("auth/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}"))
                    .getAsJsonObject().getAsJsonObject("profile");
        } catch (Exception e) {
            // Failures become an AssertionError, so callers need not declare checked exceptions.
            throw new AssertionError(e);
        }
    }

    private String post(String path, String json) throws Exception {
        return TestSupport.post(server.getBaseUrl() + "/" + path, json);
    }

    private void shoot(String name) throws Exception {
        View root = main.getWindow().getDecorView();
        // Draws the whole window into an ARGB bitmap; this relies on the class's native graphics
        // mode to paint real pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Creates target/screens if needed; each name writes to its own test-<name>.png, replacing
        // an earlier one.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/test-" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

}
