/*
 * Connects one Cast video MediaTrack to the track-quality interface by asking the controller
 * shared through its CastVideoTrackList.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl

/**
 * Adapter of a Cast video track, enabled through the Cast client controller.
 */
internal class CastVideoQualityAdapter(
    private val trackList: CastVideoTrackList,
    private val mediaTrack: MediaTrack
) : MediaTrackImpl.Adapter<VideoQuality> {
    /**
     * Target qualities are ignored; a track is chosen only through setEnabled.
     */
    override fun setTargetQuality(targetQuality: VideoQuality?) = Unit

    override fun setTargetQualities(targetQualities: List<VideoQuality?>) = Unit

    override fun isEnabled(): Boolean {
        // Reports the controller's current state: enabled while its activeTrackIds contain this
        // track's id.
        return trackList.clientController.activeTrackIds.any { it == mediaTrack.id }
    }

    override fun setEnabled(isEnabled: Boolean) {
        // Passing false sends nothing to the controller, so isEnabled keeps reporting whatever the
        // controller holds.
        if (isEnabled) {
            trackList.clientController.selectVideoTrack(mediaTrack.id)
        }
    }
}
