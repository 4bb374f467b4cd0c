package com.valsafen.android.api.player.track.texttrack

/**
 * How far a text track's cues are loaded.
 */
enum class TextTrackReadyState {
    LOADED
}
