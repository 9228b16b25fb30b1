package com.obvetix.radiolikemee.ui.controls;

import androidx.fragment.app.Fragment;

import com.obvetix.radiolikemee.ui.player.PlayerFragment;

/**
 * Where the sticky playback controls appear and whether a tap on them opens the player.
 */
public final class FragmentPolicy {

    private FragmentPolicy() {
    }

    public static final class PlaybackPolicy {

        private PlaybackPolicy() {
        }

        /** The player itself is excluded: tapping the controls there would open it again. */
        public static boolean isExcluded(Fragment fragment) {
            return fragment == null || fragment instanceof PlayerFragment;
        }

        public static boolean shouldShow(Fragment fragment) {
            return !isExcluded(fragment);
        }
    }
}
