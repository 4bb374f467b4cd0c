package com.valsafen.android.api.player.track.texttrack

/**
 * The format of a text track's cues; NONE when the player does not parse them itself.
 */
enum class TextTrackType {
    NONE
}
