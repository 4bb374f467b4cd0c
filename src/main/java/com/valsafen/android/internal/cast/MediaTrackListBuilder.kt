/*
 * Converts a source's text tracks into Cast text MediaTracks. Each track's list index, starting at
 * 0, becomes its Cast id, and its kind is mapped to a subtype code through CastTrackUtils.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.source.SourceDescription

internal class MediaTrackListBuilder {

    fun buildMediaTracks(source: SourceDescription): List<MediaTrack> {
        return source.textTracks.mapIndexed { idx, track ->
            MediaTrack.Builder(idx.toLong(), MediaTrack.TYPE_TEXT)
                .setContentId(track.src)
                .setLanguage(track.srclang)
                .setSubtype(CastTrackUtils.getSubtypeCode(track.kind))
                .setName(track.label)
                .build()
        }
    }

}
