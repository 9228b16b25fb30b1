package com.obvetix.radiolikemee.music

import com.obvetix.radiolikemee.ui.player.PlayerViewModel

/** Plays one item of the player's list. */
fun PlayerViewModel.playMedia(mediaId: String) = playFromMediaId(mediaId, 0, false)
