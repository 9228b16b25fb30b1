/*
 * Keeps a persistent playback-controls container shown or hidden to match the current content
 * fragment and the player state. The player view model's state updates set an active flag, and
 * each update re-runs the same visibility decision. Back-stack pops and explicit calls to
 * showContentFragment change which fragment counts as content. The container and controls fragment
 * are looked up only in onPostCreate, so show and hide do nothing before then. Subclasses react
 * through two empty hook methods.
 */
package com.obvetix.radiolikemee;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.obvetix.radiolikemee.music.ViewModelFactories;
import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.ui.controls.BackStackListener;
import com.obvetix.radiolikemee.ui.controls.FragmentPolicy;
import com.obvetix.radiolikemee.ui.fragments.BaseFragment;
import com.obvetix.radiolikemee.ui.player.PlaybackControlsFragment;
import com.obvetix.radiolikemee.ui.player.PlayerFragment;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.util.ThemeUtils;

import de.antennemv.extra.R;

public abstract class BasePlaybackActivity extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener, PlaybackControlsFragment.PlaybackCallback, BackStackListener {
    private static final String LOG_TAG = Logger.tagFor(BasePlaybackActivity.class);

    private PlaybackControlsFragment playbackControls;
    private BaseFragment contentFragment;
    private View controlsContainer;
    /**
     * Set by buffering, playing or paused states and cleared by STATE_NONE, so the controls stay
     * visible while paused even though isPlaying is false.
     */
    private boolean playbackActive = false;
    /**
     * Back-stack size from the previous callback; a smaller current count marks a pop.
     */
    private int lastBackStackCount = 0;
    protected MusicPlayer playbackViewModel;

    private void hidePlaybackControls() {
        Logger.debug(LOG_TAG, "hidePlaybackControls");
        // The container is null before onPostCreate or when the layout has no controls_container,
        // and hiding is then skipped.
        if (controlsContainer != null) {
            controlsContainer.setVisibility(View.GONE);
            onControlsHidden(controlsContainer);
        }
    }

    private boolean isPlayerFragmentShown() {
        return contentFragment instanceof PlayerFragment;
    }

    private void showPlaybackControls() {
        Logger.debug(LOG_TAG, "showPlaybackControls");
        if (controlsContainer != null) {
            controlsContainer.setVisibility(View.VISIBLE);
            onControlsVisibilityChanged(controlsContainer, isPlayerFragmentShown());
        }
    }

    private void updateControlsForFragment(Fragment fragment) {
        if (playbackControls != null) {
            // The sticky player stays clickable unless the fragment policy excludes this fragment.
            playbackControls.setStickyPlayerClickable(!isExcludedFragment(fragment));
        }
    }

    private boolean isExcludedFragment(Fragment fragment) {
        return FragmentPolicy.PlaybackPolicy.isExcluded(fragment);
    }

    /**
     * While the player fragment is content, state updates (forceHide false) leave the controls as
     * they are, and only a fragment switch (forceHide true) hides them. Otherwise, for example, a
     * list fragment whose policy allows controls and a PAUSED state shows them, and STATE_NONE
     * with nothing playing hides them.
     */
    private void refreshPlaybackControls(boolean forceHide) {
        if (isPlayerFragmentShown()) {
            if (forceHide) {
                hidePlaybackControls();
            }
            return;
        }
        if (contentFragment == null || !shouldShowControls(contentFragment)) {
            hidePlaybackControls();
        } else if (playbackViewModel.isPlaying() || playbackActive) {
            showPlaybackControls();
        } else {
            hidePlaybackControls();
        }
    }

    @Override
    public void onBackStackChanged() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount > 0) {
            // The top entry's name is used as the fragment tag, so fragments must be added with
            // matching tag and entry name.
            String tag = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

            // Only a shrinking count is acted on; for example, going from 3 entries to 2 makes the
            // fragment tagged with the new top entry the content fragment, while a push changes
            // nothing here.
            if (lastBackStackCount > backStackCount) {
                if (fragment instanceof BaseFragment) {
                    showContentFragment((BaseFragment) fragment);
                }
            }
        } else if (lastBackStackCount > 0) {
            // A pop that empties the stack leaves the root fragment (a tab, added without an entry)
            // on top, unless a new root replaced it (and was shown as it was added).
            Fragment root = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
            if (root instanceof BaseFragment && root != contentFragment) {
                showContentFragment((BaseFragment) root);
            }
        }
        // Updated on every change, pushes included, so the next callback compares against the
        // current size.
        lastBackStackCount = backStackCount;
    }

    @Override
    public void handleBackPress() {
        BaseFragment currentFragment = contentFragment;
        // Does not pop anything; it only scrolls the current fragment to the top when that
        // fragment says it can handle back.
        if (currentFragment != null && currentFragment.canHandleBack()) {
            currentFragment.scrollToTop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playbackViewModel = ViewModelProviders
                .of(this, ViewModelFactories.provideFactory(this)).get(MusicPlayer.class);
        // The observer is bound to this activity's lifecycle. States other than the four checked
        // here leave the flag and the controls unchanged.
        playbackViewModel
                .getPlayerState()
                .observe(
                        this,
                        playerState -> {
                            // STATE_NONE clears the active flag; buffering, playing and paused set it
                            int state = playerState.getStatus();
                            if (state == PlaybackStateCompat.STATE_NONE) {
                                playbackActive = false;
                                refreshPlaybackControls(false);
                            } else if (state == PlaybackStateCompat.STATE_BUFFERING
                                    || state == PlaybackStateCompat.STATE_PLAYING
                                    || state == PlaybackStateCompat.STATE_PAUSED) {
                                playbackActive = true;
                                refreshPlaybackControls(false);
                            }
                        });

        // TaskDescription exists only from API 21 on; it sets the recents entry's title, icon and
        // colour, falling back to dark gray when colorPrimary cannot be resolved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String taskDesc = getTitle().toString();
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(
                    taskDesc,
                    BitmapFactory.decodeResource(
                            getResources(), 2131231175),
                    ThemeUtils.resolveColor(this, R.attr.colorPrimary, android.R.color.darker_gray));
            setTaskDescription(td);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looked up here rather than in onCreate, so the view exists once a subclass has set its
        // content view.
        controlsContainer = findViewById(R.id.controls_container);

        if (controlsContainer != null) {
            // The controls fragment is looked up only when the container exists; otherwise
            // playbackControls stays null and clickability updates are skipped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls);
            if (fragment instanceof PlaybackControlsFragment) {
                playbackControls = (PlaybackControlsFragment) fragment;
            }
        }
    }

    @Override
    public View getControlsContainer() {
        return controlsContainer;
    }

    private boolean shouldShowControls(BaseFragment fragment) {
        // A non-null override from the fragment wins over the shared policy, and null defers to
        // the policy.
        Boolean override = fragment.getControlsOverride();
        if (override != null) {
            return override;
        }
        return FragmentPolicy.PlaybackPolicy.shouldShow(fragment);
    }

    @Override
    protected void showContentFragment(BaseFragment fragment) {
        BaseFragment previous = contentFragment;
        // The old fragment is told it is hidden before the reference is replaced.
        if (previous != null) {
            previous.onContentHidden();
        }
        contentFragment = fragment;
        updateControlsForFragment(fragment);
        // forceHide is true, so switching to the player fragment hides the controls.
        refreshPlaybackControls(true);
    }

    /**
     * Empty hook that runs after the container is made visible.
     */
    protected void onControlsVisibilityChanged(View controlsContainer, boolean isPlayerFragmentShown) {
    }

    /**
     * Empty hook that runs after the container is set to GONE.
     */
    protected void onControlsHidden(View controlsContainer) {
    }
}
