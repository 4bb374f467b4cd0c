package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality

/**
 * A video track; its qualities and enabling go through the given adapter.
 */
class VideoTrackImpl(
    id: String,
    uid: Int,
    label: String?,
    language: String?,
    role: String?,
    quality: Adapter<VideoQuality>
) : MediaTrackImpl<VideoQuality>(id, uid, label, language, role, quality)
