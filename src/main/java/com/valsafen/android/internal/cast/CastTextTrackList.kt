/*
 * Mirrors the text tracks reported by a Chromecast controller into a text track list. Each
 * playback update from the controller runs onMediaTracksChanged, which keeps only text-type tracks
 * and adds those whose numeric id, as a string, is not listed yet. It then calls trackListChange
 * when the first active text track differs from the one last recorded in activeTrackId.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.texttracklist.BaseTextTrackList

internal class CastTextTrackList(val clientController: ChromecastController) : BaseTextTrackList() {
    /**
     * Numeric id of the last text track passed to trackListChange; it is null until an active text
     * track is first seen, and an update with none leaves it unchanged.
     */
    private var activeTrackId: Long? = null

    init {
        // The listener is registered from init, so every controller update after construction
        // reaches this list.
        clientController.addPlaybackListener { mediaTracks, activeTrackIds ->
            onMediaTracksChanged(this, mediaTracks, activeTrackIds)
        }
    }

    companion object {
        private fun onMediaTracksChanged(
            textTrackList: CastTextTrackList,
            mediaTracks: List<MediaTrack>,
            activeTrackIds: LongArray,
        ) {
            val textTracks = mediaTracks
                .filter { track -> track.type == MediaTrack.TYPE_TEXT }

            // Only tracks that are not in the list yet are added.
            textTracks
                .forEach { track ->
                    if (textTrackList.none { it.id == track.id.toString() }) {
                        // New entries start with mode NONE and readyState LOADED; their
                        // CastTextTrack adapter holds both this list and the raw MediaTrack.
                        textTrackList.addTrack(
                            TextTrackImpl(
                                id = track.id.toString(),
                                uid = CastTrackUtils.nextId(),
                                label = track.name,
                                language = track.language,
                                role = CastTrackUtils.getTrackRole(track),
                                kind = null,
                                readyState = TextTrackReadyState.LOADED,
                                mode = TextTrackType.NONE,
                                srcUid = track.contentId,
                                forced = false,
                                adapter = CastTextTrack(textTrackList, track)
                            )
                        )
                    }
                }

            // For example, with text tracks 2 and 7 and active ids [3, 7], the search yields 7; if
            // 7 is already stored nothing happens, otherwise 7 is stored and the listed track with
            // id "7" goes to trackListChange.
            textTracks
                .find { track -> activeTrackIds.contains(track.id) }
                ?.id
                ?.takeIf { it != textTrackList.activeTrackId }
                ?.also { textTrackList.activeTrackId = it }
                ?.let { trackId ->
                    textTrackList.first { track -> track.id == trackId.toString() }
                }
                ?.also(textTrackList::trackListChange)
        }
    }
}
