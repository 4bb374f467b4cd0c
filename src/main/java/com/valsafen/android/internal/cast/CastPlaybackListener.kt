package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack

/**
 * Receives the receiver's tracks and the ids of the active ones.
 */
internal fun interface CastPlaybackListener {
    fun onTracksChanged(mediaTracks: List<MediaTrack>, activeTrackIds: LongArray)
}
