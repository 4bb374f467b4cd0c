package com.valsafen.android.api.player.track.texttrack

/**
 * Whether a text track is shown.
 */
enum class TextTrackMode {
    DISABLED,
    SHOWING
}
