package com.obvetix.radiolikemee.ui.podcast.series

/** Positions on the episode rows' position bar, which runs from 0 to 100. */
object Progress {

    /** The position (ms) as a percent of the duration (ms), 0 when the duration is unknown. */
    @JvmStatic
    fun toPercent(position: Long, duration: Long): Int =
            if (duration <= 0) 0 else (position * 100 / duration).coerceIn(0, 100).toInt()
}
