/*
 * Maps Cast MediaTrack types, subtypes, roles and content types to the player's text-kind and role
 * strings, and maps text kinds back to subtype codes. It also holds a process-wide counter that
 * hands out local track ids.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import java.util.concurrent.atomic.AtomicInteger

internal object CastTrackUtils {

    /**
     * The counter is atomic so ids stay unique across threads, and the first id handed out is 1.
     */
    private val idCounter = AtomicInteger(0)

    fun getTrackKind(track: MediaTrack) : String? {
        // An unmatched subtype falls back to the roles, then to the content type. For example,
        // roles [ROLE_SUBTITLE] give subtitles, and no roles with "text/vtt" also give subtitles.
        return when (track.subtype) {
            MediaTrack.SUBTYPE_SUBTITLES -> TextTrackKind.SUBTITLES.type
            MediaTrack.SUBTYPE_CAPTIONS -> TextTrackKind.CAPTIONS.type
            MediaTrack.SUBTYPE_DESCRIPTIONS -> TextTrackKind.DESCRIPTIONS.type
            MediaTrack.SUBTYPE_CHAPTERS -> TextTrackKind.CHAPTERS.type
            MediaTrack.SUBTYPE_METADATA -> TextTrackKind.METADATA.type
            else -> getTextKindFromRoles(track.roles) ?: getKindFromContentType(track.contentType)
        }
    }

    fun getTrackRole(track: MediaTrack) : String? {
        return when (track.type) {
            MediaTrack.TYPE_TEXT -> getTrackKind(track)
            MediaTrack.TYPE_AUDIO -> getAudioRole(track.roles)
            // Video tracks use the same main or alternate role mapping as audio tracks.
            MediaTrack.TYPE_VIDEO -> getAudioRole(track.roles)
            /* we ignore the other types: */
            MediaTrack.TYPE_UNKNOWN -> null
            else -> null
        }
    }

    private fun getAudioRole(roles: List<String>?) : String? {
        return when {
            roles == null -> null
            // Main is checked first, so a list holding both roles gives "main".
            roles.contains(MediaTrack.ROLE_MAIN) -> "main"
            roles.contains(MediaTrack.ROLE_ALTERNATE) -> "alternative"
            else -> null
        }
    }

    private fun getTextKindFromRoles(roles: List<String>?) : String? {
        return when {
            roles == null -> null
            // The order sets priority: caption wins over subtitle, which wins over commentary or
            // description.
            roles.contains(MediaTrack.ROLE_CAPTION) -> TextTrackKind.CAPTIONS.type
            roles.contains(MediaTrack.ROLE_FORCED_SUBTITLE) -> TextTrackKind.SUBTITLES.type
            roles.contains(MediaTrack.ROLE_SUBTITLE) -> TextTrackKind.SUBTITLES.type
            roles.contains(MediaTrack.ROLE_COMMENTARY) -> TextTrackKind.DESCRIPTIONS.type
            roles.contains(MediaTrack.ROLE_DESCRIPTION) -> TextTrackKind.DESCRIPTIONS.type
            else -> null
        }
    }

    private fun getKindFromContentType(contentType: String?) : String? {
        return when (contentType) {
            "text/vtt" -> TextTrackKind.SUBTITLES.type
            "application/ttml+xml" -> TextTrackKind.SUBTITLES.type
            else -> null
        }
    }

    /**
     * A null or unmatched kind gives SUBTYPE_UNKNOWN.
     */
    fun getSubtypeCode(kind: TextTrackKind?): Int {
        return when (kind) {
            TextTrackKind.CAPTIONS -> MediaTrack.SUBTYPE_CAPTIONS
            TextTrackKind.CHAPTERS -> MediaTrack.SUBTYPE_CHAPTERS
            TextTrackKind.DESCRIPTIONS -> MediaTrack.SUBTYPE_DESCRIPTIONS
            TextTrackKind.METADATA -> MediaTrack.SUBTYPE_METADATA
            TextTrackKind.SUBTITLES -> MediaTrack.SUBTYPE_SUBTITLES
            else -> MediaTrack.SUBTYPE_UNKNOWN
        }
    }

    fun nextId(): Int = idCounter.incrementAndGet()

}
