package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

/**
 * Mode state is read from and written to the track list's client controller rather than stored
 * here.
 */
internal class CastTextTrack(
    val trackList: CastTextTrackList,
    val track: MediaTrack
) : TextTrackImpl.Adapter {

    override var mode: TextTrackMode
        get() {
            // Reports SHOWING only when this track's id is among the controller's active track
            // ids; otherwise takeIf yields null and the mode falls back to DISABLED.
            return trackList.clientController.takeIf {
                var found = false
                for (id in it.activeTrackIds) {
                    if (id == track.id) {
                        found = true
                        break
                    }
                }
                found
            }?.let {
                TextTrackMode.SHOWING
            } ?: TextTrackMode.DISABLED
        }
        set(value) {
            // Only enabling is forwarded to the client controller; other modes are ignored.
            if (value == TextTrackMode.SHOWING) {
                trackList.clientController.selectTextTrack(track.id)
            }
        }
}
