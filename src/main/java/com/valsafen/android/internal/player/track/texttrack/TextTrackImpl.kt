package com.valsafen.android.internal.player.track.texttrack

import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType

/**
 * A text track of the player. The constructor's mode is the format of its cues; the track's shown mode is
 * read from and written to its adapter.
 */
class TextTrackImpl(
    val id: String,
    val uid: Int,
    val label: String?,
    val language: String?,
    val role: String?,
    val kind: String?,
    val readyState: TextTrackReadyState,
    mode: TextTrackType,
    val srcUid: String?,
    val forced: Boolean,
    private val adapter: Adapter
) {
    val type: TextTrackType = mode

    var mode: TextTrackMode
        get() = adapter.mode
        set(value) {
            adapter.mode = value
        }

    /**
     * What the track's owner does with its mode.
     */
    interface Adapter {
        var mode: TextTrackMode
    }
}
