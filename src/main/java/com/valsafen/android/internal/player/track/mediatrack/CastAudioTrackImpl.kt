package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality

/**
 * An audio track the Chromecast receiver has.
 */
class CastAudioTrackImpl(
    id: String,
    uid: Int,
    label: String?,
    language: String?,
    role: String?,
    adapter: Adapter<AudioQuality>
) : MediaTrackImpl<AudioQuality>(id, uid, label, language, role, adapter)
