package com.valsafen.android.api.source

import com.valsafen.android.api.player.track.texttrack.TextTrackKind

/**
 * A side-loaded text track of a source: its URL, language, kind and label.
 */
class TextTrackDescription(
    val src: String,
    val srclang: String? = null,
    val kind: TextTrackKind? = null,
    val label: String? = null
)
