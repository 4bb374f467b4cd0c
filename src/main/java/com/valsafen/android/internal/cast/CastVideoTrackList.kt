/*
 * Mirrors the video tracks reported by a Chromecast controller into a video track list. Each
 * playback update keeps only video-type tracks and adds those whose string id is not listed yet,
 * each with a CastVideoQualityAdapter. It calls trackListChange when the first active video track
 * differs from the one last recorded.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.internal.player.track.mediatrack.VideoTrackImpl
import com.valsafen.android.internal.videotracklist.BaseVideoTrackList

internal class CastVideoTrackList(val clientController: ChromecastController) : BaseVideoTrackList() {
    /**
     * Numeric id of the last video track reported as active; an update with no active video track
     * leaves it unchanged.
     */
    private var activeTrackId: Long? = null

    init {
        // The listener captures this list, so every controller update runs the sync below for it.
        clientController.addPlaybackListener { mediaTracks, activeTrackIds ->
            onMediaTracksChanged(this, mediaTracks, activeTrackIds)
        }
    }

    companion object {
        private fun onMediaTracksChanged(
            videoTrackList: CastVideoTrackList,
            mediaTracks: List<MediaTrack>,
            activeTrackIds: LongArray,
        ) {
            val videoTracks = mediaTracks
                .filter { track -> track.type == MediaTrack.TYPE_VIDEO }

            // Only tracks that are not in the list yet are added.
            videoTracks
                .forEach { track ->
                    if (videoTrackList.none { it.id == track.id.toString() }) {
                        // Tracks are matched by id alone, so a later update that reuses an id with
                        // a changed name or language keeps the first entry.
                        videoTrackList.addTrack(
                            VideoTrackImpl(
                                id = track.id.toString(),
                                uid = CastTrackUtils.nextId(),
                                label = track.name,
                                language = track.language,
                                role = CastTrackUtils.getTrackRole(track),
                                quality = CastVideoQualityAdapter(videoTrackList, track)
                            )
                        )
                    }
                }

            // The takeIf stops repeated updates with the same active id from firing
            // trackListChange again; first then looks up the entry added for that id.
            videoTracks
                .find { track -> activeTrackIds.contains(track.id) }
                ?.id
                ?.takeIf { it != videoTrackList.activeTrackId }
                ?.also { videoTrackList.activeTrackId = it }
                ?.let { trackId ->
                    videoTrackList.first { track -> track.id == trackId.toString() }
                }
                ?.also(videoTrackList::trackListChange)
        }
    }
}
