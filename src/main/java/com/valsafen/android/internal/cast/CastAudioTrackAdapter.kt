/*
 * Connects one Cast audio MediaTrack to the player's media-track adapter interface. Enabling it
 * selects that track on the receiver, and its enabled state is read from the controller's active
 * track ids; quality targets are ignored.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl

internal class CastAudioTrackAdapter(private val trackList: CastAudioTrackList, private val mediaTrack: MediaTrack): MediaTrackImpl.Adapter<AudioQuality> {
    override fun setEnabled(enabled: Boolean) {
        // Only a request to enable does anything, so setEnabled(false) leaves the receiver's
        // selection as it is.
        if (enabled) {
            trackList.castClientController.selectAudioTrack(mediaTrack.id)
        }
    }

    override fun isEnabled(): Boolean {
        return trackList.castClientController.activeTrackIds.any { it == mediaTrack.id  }
    }

    override fun setTargetQuality(quality: AudioQuality?) {
        /* ignore */
    }

    override fun setTargetQualities(targetQualities: List<AudioQuality>?) {
        /* ignore */
    }
}
