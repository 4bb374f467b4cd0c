package com.valsafen.android.api.player.track.texttrack

/**
 * The kinds of text track, with the name each has as a track's kind.
 */
enum class TextTrackKind(val type: String) {
    SUBTITLES("subtitles"),
    CAPTIONS("captions"),
    DESCRIPTIONS("descriptions"),
    CHAPTERS("chapters"),
    METADATA("metadata")
}
