package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack

/**
 * Hands the receiver's tracks to the controller, which passes them to its playback listeners.
 */
internal class CastTrackChangeListener(private val controller: ChromecastController) : CastPlaybackListener {
    override fun onTracksChanged(mediaTracks: List<MediaTrack>, activeTrackIds: LongArray) {
        controller.dispatchTracks(mediaTracks, activeTrackIds)
    }
}
