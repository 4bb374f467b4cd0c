/*
 * Keeps a local audio track list in step with the Cast receiver through a playback listener that
 * is registered at construction. Each tracks update adds any audio MediaTrack not yet listed,
 * matching by the Cast id as a string, and gives the new entry a fresh local id from
 * CastTrackUtils. When the active audio id changes to a non-null value, the matching listed track
 * is reported through trackListChange.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.internal.player.track.mediatrack.CastAudioTrackImpl
import com.valsafen.android.internal.tracklist.MediaTrackListBase

internal class CastAudioTrackList(val castClientController: ChromecastController): MediaTrackListBase() {

    /**
     * Holds the last active audio id that was reported, so later updates with the same selection
     * fire no change.
     */
    private var activeTrackId: Long? = null

    init {
        castClientController.addPlaybackListener(object : CastPlaybackListener {
            override fun onTracksChanged(mediaTracks: List<MediaTrack>, activeTrackIds: LongArray) {
                mediaTracks.filter { it.type == MediaTrack.TYPE_AUDIO }
                    .forEach { audioCandidate ->
                        if (!this@CastAudioTrackList.any { it.id == audioCandidate.id.toString() }) {
                            addTrack(
                                CastAudioTrackImpl(
                                    audioCandidate.id.toString(),
                                    CastTrackUtils.nextId(),
                                    audioCandidate.name,
                                    audioCandidate.language,
                                    CastTrackUtils.getTrackRole(audioCandidate),
                                    adapter = CastAudioTrackAdapter(this@CastAudioTrackList, audioCandidate)
                                )
                            )
                        }
                    }

                // Takes the first audio track whose id is among the active ids, or null when no
                // audio track is active.
                val activeAudioTrackId = mediaTracks.filter { it.type == MediaTrack.TYPE_AUDIO }
                    .firstOrNull { activeTrackIds.contains(it.id) }?.id

                // A null active audio id leaves both the stored id and the list unchanged.
                if (activeTrackId != activeAudioTrackId && activeAudioTrackId != null) {
                    activeTrackId = activeAudioTrackId
                    // The loop above has already added every audio track from this update, so
                    // first always finds the active one.
                    val activeAudioTrack = first { it.id == activeAudioTrackId.toString() }
                    this@CastAudioTrackList.trackListChange(activeAudioTrack)
                }
            }
        }
        )
    }

}
