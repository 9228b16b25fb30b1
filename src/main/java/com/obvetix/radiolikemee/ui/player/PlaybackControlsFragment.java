/*
 * Shows a compact player bar that observes the inherited player's current media item and playback
 * state, restyling and filling its title, artist and artwork views and swapping the play/pause
 * icon whenever either changes. A click on the play/pause button toggles playback of the current
 * media id. A click on the bar itself goes through handlePlayAction, which may pop the fragment
 * back stack and open the stream player or podcast episode screen before notifying the attached
 * PlaybackCallback. Views are looked up in onCreateView and the observers are registered later in
 * onActivityCreated, so the observers rely on the views already existing. A view tag set by
 * setStickyPlayerClickable decides whether a bar click opens a screen.
 */
package com.obvetix.radiolikemee.ui.player;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static com.obvetix.radiolikemee.music.RadioMusicSource.MediaType.FAVOURITE_PODCAST;
import static com.obvetix.radiolikemee.music.RadioMusicSource.MediaType.FAVOURITE_STREAM;
import static com.obvetix.radiolikemee.music.RadioMusicSource.MediaType.PODCAST;
import static com.obvetix.radiolikemee.music.RadioMusicSource.MediaType.STREAM;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;

import com.obvetix.radiolikemee.commons.image.ImageLoader;
import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.music.model.MediaItemData;
import com.obvetix.radiolikemee.music.RadioMusicSource.MediaType;
import com.obvetix.radiolikemee.parse.NetworkUtils;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;
import com.obvetix.radiolikemee.ui.podcast.episode.PodcastEpisodeFragment;
import com.google.android.gms.cast.framework.CastButtonFactory;

import de.antennemv.extra.R;

/**
 * Compact playback controls with a media route button, title, artist,
 * album art and a play/pause button. A hosting context that implements
 * {@link PlaybackCallback} is notified when the controls are clicked.
 */
public class PlaybackControlsFragment extends BaseMainFragment {

  /**
   * Back stack entry names compared by the back stack helpers; PLAYER_TAG is also the tag passed
   * when the stream player is shown.
   */
  private static final String PODCASTS_DETAILS_TAG = "PodcastFragment";
  private static final String PLAYER_TAG = "PlayerFragment";

  private ImageButton playPauseButton;
  private TextView titleView;
  private TextView artistView;

  private ImageView albumArtView;
  /**
   * Set only when the attaching context implements the callback interface, and cleared on detach
   * so a detached fragment does not notify its old host.
   */
  private PlaybackControlsFragment.PlaybackCallback playbackCallback;
  private MediaRouteButton mediaRouteButton;

  @Override
  public void onDetach() {
    super.onDetach();
    playbackCallback = null;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    if (context instanceof PlaybackCallback) {
      playbackCallback = (PlaybackCallback) context;
    }
  }

  /**
   * Any non-null tag means not clickable: passing false stores a fresh object, passing true clears
   * it, and onPlayerClicked reads the tag back. Does nothing when the view has not been created
   * yet.
   */
  public void setStickyPlayerClickable(boolean clickable) {
    View view = getView();
    if (view != null) {
      // A tag on the view marks the sticky player as not clickable
      view.setTag(R.id.sticky_player_clickable, clickable ? null : new Object());
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // On each change of the current media item, restyles the bar for podcasts versus other items
    // and refills its text and artwork; skipped when the fragment has no context or view at that
    // moment.
    player.getMediaItemData().observe(this, mediaItemData -> {
      Context context = getContext();
      View configureView = getView();
      if (context != null && configureView != null) {
        Resources resources = context.getResources();
        boolean isPodcast = mediaItemData.getMediaType() == MediaType.PODCAST
            || mediaItemData.getMediaType() == MediaType.FAVOURITE_PODCAST;

        if (isPodcast) {
          configureView.setBackgroundColor(resources.getColor(R.color.podcasts_player_controls_bg));
          titleView.setTextColor(resources.getColor(R.color.podcasts_player_title_color));
          artistView.setTextColor(resources.getColor(R.color.podcasts_player_subtitle_color));
        } else {
          configureView.setBackgroundColor(resources.getColor(R.color.player_controls_bg));
          titleView.setTextColor(resources.getColor(R.color.player_controls_title_color));
          artistView.setTextColor(resources.getColor(R.color.player_controls_subtitle_color));
        }

        // Podcasts show their title as the main line and their subtitle underneath; for other
        // items the two are swapped, so a stream's subtitle becomes the main line.
        String titleText;
        String artistText;
        if (isPodcast) {
          titleText = mediaItemData.getTitle();
          artistText = mediaItemData.getSubtitle();
        } else {
          titleText = mediaItemData.getSubtitle();
          artistText = mediaItemData.getTitle();
        }

        setTextOrHide(titleText, titleView);
        setTextOrHide(artistText, artistView);

        // Artwork order: the item's own bitmap first, then the station logo loaded at the button
        // size, otherwise the image is cleared so a previous item's art does not linger.
        Bitmap albumArt = mediaItemData.getArtwork();
        if (albumArt != null) {
          albumArtView.setImageBitmap(albumArt);
        } else {
          if (mediaItemData.getStation() != null && mediaItemData.getStation().getLogoUrl() != null) {
            int size = context.getResources().getInteger(R.integer.station_size_button);
            ImageLoader.getInstance().loadImage(context, albumArtView, mediaItemData.getStation().getLogoUrl(), size);
          } else {
            albumArtView.setImageBitmap(null);
          }
        }

      }
    });

    // Buffering counts as playing, so the pause icon shows as soon as playback is underway; every
    // other state shows the play icon.
    player.getPlaybackState().observe(this, playbackStateCompat -> {
      if (playbackStateCompat.getState() == STATE_PLAYING
          || playbackStateCompat.getState() == STATE_BUFFERING) {
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_pause_player));
      } else {
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_player));
      }
    });

    CastButtonFactory.setUpMediaRouteButton(getContext(), mediaRouteButton);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_player_controls, container, false);

    playPauseButton = (ImageButton) rootView.findViewById(R.id.play_pause);
    playPauseButton.setEnabled(true);
    // This button only toggles playback; opening a screen is handled by the bar's own click
    // listener set below.
    playPauseButton.setOnClickListener(v -> togglePlayback());

    titleView = (TextView) rootView.findViewById(R.id.title);
    artistView = (TextView) rootView.findViewById(R.id.artist);
    albumArtView = (ImageView) rootView.findViewById(R.id.album_art);
    // Clicks on the bar outside its buttons read the clickable tag to decide whether a screen is
    // opened.
    rootView.setOnClickListener(this::onPlayerClicked);
    mediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.mediaRouteButton);

    return rootView;
  }

  private void onPlayerClicked(View view) {
    // A null tag means clickable, so the bar opens a screen unless setStickyPlayerClickable(false)
    // ran.
    boolean clickable = view.getTag(R.id.sticky_player_clickable) == null;
    handlePlayAction(view, clickable, player);
  }

  /**
   * When offline, a dialog is shown whose retry button calls this method again, so it repeats
   * until connected or cancelled. Online with no current media id nothing happens; otherwise a
   * playing item is paused and anything else is played from its media id.
   */
  private void togglePlayback() {
    if (!NetworkUtils.isConnected(getActivity())) {
      new AlertDialog.Builder(getActivity())
          .setTitle(R.string.not_connected)
          .setMessage(R.string.verify_connection)
          .setPositiveButton(R.string.try_again, (dialog, which) -> togglePlayback())
          .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
          .create()
          .show();
      return;
    }

    String mediaId = player.getCurrentMediaId();
    if (mediaId != null) {
      if (player.isPlaying()) {
        player.pause();
      } else {
        player.play(mediaId);
      }
    }
  }

  /**
   * Without media item data (or while nothing plays yet: no media type), nothing happens and the
   * callback is not notified.
   */
  public void handlePlayAction(View view, boolean openScreen, MusicPlayer musicPlayer) {
    MediaItemData mediaItemData = musicPlayer.getMediaItemData().getValue();

    if (mediaItemData == null || mediaItemData.getMediaType() == null) {
      return;
    }

    MediaType mediaType = mediaItemData.getMediaType();
    // Streams are keyed by media id, podcasts by title.
    boolean isStream = mediaType == MediaType.FAVOURITE_STREAM || mediaType == MediaType.STREAM;
    final String mediaId = isStream ? mediaItemData.getMediaId() : mediaItemData.getTitle();
    // The section title (a channel's album) picks the player screen's station list.
    final String section = mediaItemData.getSeriesTitle();

    // When offline, the retry button re-clicks the passed view, which reruns onPlayerClicked; the
    // callback below is still notified right away.
    if (openScreen) {
      if (!NetworkUtils.isConnected(getActivity())) {
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.not_connected)
            .setMessage(R.string.verify_connection)
            .setPositiveButton(R.string.try_again, (dialog, which) -> {
              if (view != null) {
                view.callOnClick();
              }
            })
            .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
            .create()
            .show();
      } else if (isTopBackStackEntry(PODCASTS_DETAILS_TAG)) {
        // Podcast details on top: only a stream item pops that entry and opens the stream player;
        // a podcast item leaves the stack unchanged.
        if (mediaType == FAVOURITE_STREAM || mediaType == STREAM) {
          popBackStackTo(PODCASTS_DETAILS_TAG);
          openPlayerScreen(mediaId, section, mediaType);
        }
      } else if (isTopBackStackEntry(PLAYER_TAG)) {
        // Player on top: only a podcast item pops it and opens the episode screen; a stream item
        // keeps the current player.
        if (mediaType == FAVOURITE_PODCAST || mediaType == PODCAST) {
          popBackStackTo(PLAYER_TAG);
          openPlayerScreen(mediaId, section, mediaType);
        }
      } else {
        // Otherwise an earlier screen of the same kind is popped first so the new one does not
        // stack on the old, e.g. a podcast item pops back through the podcast details entry.
        popBackStackFor(mediaType);
        openPlayerScreen(mediaId, section, mediaType);
      }
    }

    // Notified whether or not a screen was opened, as long as media item data with a type exists.
    if (playbackCallback != null) {
      playbackCallback.onPlayerControlsClicked();
    }
  }

  /**
   * Streams get the player fragment with the favourite flag set only for FAVOURITE_STREAM; podcast
   * items show the episode screen in the child fragment manager without the media id or section.
   */
  private void openPlayerScreen(String mediaId, String section, MediaType mediaType) {
    if (mediaType == STREAM || mediaType == FAVOURITE_STREAM) {
      showFragment(PlayerFragment.Companion.newInstance(mediaId, section, false, mediaType == FAVOURITE_STREAM),
          null, PLAYER_TAG);
    } else if (mediaType == PODCAST || mediaType == FAVOURITE_PODCAST) {
      PodcastEpisodeFragment.show(getChildFragmentManager(), null, null, getTag());
    }
  }

  /**
   * Podcast types map to the podcast details name and stream types to the player name; the pop
   * runs only when that name is somewhere on the stack.
   */
  private void popBackStackFor(MediaType mediaType) {
    String tag = null;
    switch (mediaType) {
      case FAVOURITE_PODCAST:
      case PODCAST:
        tag = PODCASTS_DETAILS_TAG;
        break;
      case FAVOURITE_STREAM:
      case STREAM:
        tag = PLAYER_TAG;
        break;
    }
    if (tag != null && hasBackStackEntry(tag)) {
      popBackStackTo(tag);
    }
  }

  /**
   * Scans every entry from the bottom up; false without a fragment manager or on an empty stack.
   */
  private boolean hasBackStackEntry(String name) {
    FragmentManager manager = getFragmentManager();
    if (manager != null && manager.getBackStackEntryCount() > 0) {
      int count = manager.getBackStackEntryCount();
      for (int i = 0; i < count; i++) {
        if (TextUtils.equals(manager.getBackStackEntryAt(i).getName(), name)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Looks only at the newest entry at count - 1, e.g. with three entries it checks index 2.
   */
  private boolean isTopBackStackEntry(String name) {
    FragmentManager manager = getFragmentManager();
    if (manager != null) {
      int count = manager.getBackStackEntryCount();
      return count > 0 && TextUtils.equals(manager.getBackStackEntryAt(count - 1).getName(), name);
    }
    return false;
  }

  /**
   * Pops the named entry together with everything above it; skipped on an empty stack.
   */
  private void popBackStackTo(String name) {
    FragmentManager manager = getFragmentManager();
    if (manager != null && manager.getBackStackEntryCount() > 0) {
      manager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
  }

  /**
   * Null or empty text hides the view rather than leaving a blank line; non-empty text makes it
   * visible again in case an earlier item hid it.
   */
  private void setTextOrHide(String text, TextView textView) {
    if (TextUtils.isEmpty(text)) {
      textView.setVisibility(View.GONE);
    } else {
      textView.setText(text);
      textView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Implemented by the hosting context to learn about bar clicks; picked up in onAttach.
   */
  public interface PlaybackCallback {
    void onPlayerControlsClicked();
  }

}
