/*
 * Runs media on a Cast session. As a RemoteMediaClient callback, it keeps a CastPlayer while the
 * receiver has a media session or has finished playback, and destroys it otherwise. loadMedia
 * turns a SourceDescription into MediaInfo and a load request, and the three set*TrackId methods
 * store one selected id per track kind and send them all on every change. A flag keeps callback
 * registration paired: disconnect and release unregister it, and onResume registers it again.
 */
package com.valsafen.android.internal.cast

import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.metadata.ChromecastMetadataDescription
import com.valsafen.android.internal.date.DateUtils
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import org.json.JSONObject

internal class CastMediaController(
    private val castSession: CastSession,
    castConfiguration: CastConfiguration,
    val playerState: CastPlayerState,
    val eventListener: CastEventListener,
    private val trackChangeListener: CastPlaybackListener,
    joining: Boolean
) : RemoteMediaClient.Callback() {

    /**
     * The non-null assertion throws at construction if the session has no remote media client.
     */
    val remoteMediaClient: RemoteMediaClient = castSession.remoteMediaClient!!
    /**
     * Each kind keeps one selected id, and null means no track of that kind is sent.
     */
    private var audioTrackId: Long? = null
    private var videoTrackId: Long? = null
    private var textTrackId: Long? = null
    private var callbackRegistered = false

    var playerController: CastPlayer? = null
        private set

    /**
     * This is read live from the session and is empty when there is no client or no media status
     * yet.
     */
    val activeTrackIds: List<Long>
        get() = castSession.remoteMediaClient?.mediaStatus?.activeTrackIds?.toList() ?: emptyList()

    var trackListBuilder: MediaTrackListBuilder

    /**
     * With the AUTO strategy, an immediate status pass adopts a session already running on the
     * receiver. Otherwise, unless we are joining, any existing session is stopped.
     */
    init {
        trackListBuilder = MediaTrackListBuilder()

        registerStatusCallback()
        if (castConfiguration.castStrategy == CastStrategy.AUTO) {
            onStatusUpdated()
        } else if (!joining && remoteMediaClient.hasMediaSession()) {
            remoteMediaClient.stop()
        }
    }

    /**
     * The whole active set is replaced on every call, so all kinds go together: text 2, video null
     * and audio 5 send [2, 5].
     */
    private fun setActiveTracks() {
        castSession.remoteMediaClient?.setActiveMediaTracks(listOfNotNull(textTrackId, videoTrackId, audioTrackId).toLongArray())
    }

    fun setTextTrackId(id: Long) {
        textTrackId = id
        setActiveTracks()
    }

    fun setAudioTrackId(id: Long) {
        audioTrackId = id
        setActiveTracks()
    }

    fun setVideoTrackId(id: Long) {
        videoTrackId = id
        setActiveTracks()
    }

    override fun onStatusUpdated() {
        // A player that went idle because playback finished is kept, even without a media session.
        if (remoteMediaClient.hasMediaSession() ||
            (remoteMediaClient.playerState == MediaStatus.PLAYER_STATE_IDLE &&
                remoteMediaClient.idleReason == MediaStatus.IDLE_REASON_FINISHED)) {
            // The player is created only once per session. A fresh status is then requested, and
            // its result goes to StatusResultCallback.
            if (playerController == null) {
                playerController = CastPlayer(playerState, castSession, trackChangeListener)
                remoteMediaClient.requestStatus().setResultCallback(StatusResultCallback(this))
            }
            playerController?.updateStatus()
        } else {
            // Once the session is gone and playback did not finish, the player is destroyed so
            // that the next session builds a new one.
            playerController?.destroy()
            playerController = null
        }
    }

    /**
     * Unlike release, this drops the player reference after destroying it.
     */
    fun disconnect() {
        unregisterStatusCallback()
        playerController?.destroy()
        playerController = null
    }

    fun release() {
        unregisterStatusCallback()
        playerController?.release()
    }

    fun onResume() {
        registerStatusCallback()
        playerController?.onResume()
    }

    fun onSuspend() {
        playerController?.onSuspend()
    }

    private fun registerStatusCallback() {
        // The flag keeps a second register or unregister from repeating the call on the client.
        if (!callbackRegistered) {
            callbackRegistered = true
            remoteMediaClient.registerCallback(this)
        }
    }

    private fun unregisterStatusCallback() {
        if (callbackRegistered) {
            callbackRegistered = false
            remoteMediaClient.unregisterCallback(this)
        }
    }

    /**
     * A null source stops the receiver. Only the first source is used, and the cast throws if it
     * is not a TypedSource.
     */
    fun loadMedia(sourceDescription: SourceDescription?, durationSeconds: Double, currentTimeInternal: Double, playbackRate: Double) {
        sourceDescription?.let {
            val metadata: MediaMetadata
            val typedSource = it.sources[0] as TypedSource
            val chromecastMetadata = it.metadata
            // Typed Chromecast metadata fills the title, subtitle, release date and images. Any
            // other metadata becomes generic metadata, with each non-null data entry stored as a
            // string.
            if (chromecastMetadata is ChromecastMetadataDescription) {
                metadata = MediaMetadata(chromecastMetadata.type.nativeType)
                val dateString = chromecastMetadata.releaseDate
                if (dateString != null) {
                    // A date that cannot be parsed is simply left out.
                    DateUtils.parseSimpleDateStringToCalendar(dateString)?.let {
                        metadata.putDate(MediaMetadata.KEY_RELEASE_DATE, it)
                    }
                }
                chromecastMetadata.title?.let { metadata.putString(MediaMetadata.KEY_TITLE, it) }
                chromecastMetadata.subtitle?.let { metadata.putString(MediaMetadata.KEY_SUBTITLE, it) }
                it.poster?.also { metadata.addImage(WebImage(Uri.parse(it))) }
                chromecastMetadata.images?.forEach {
                    // A missing image width or height is passed as 0.
                    metadata.addImage(WebImage(Uri.parse(it.src), it.width ?: 0, it.height ?: 0))
                }
            } else {
                metadata = MediaMetadata()
                it.poster?.also { metadata.addImage(WebImage(Uri.parse(it))) }
                it.metadata?.data
                    ?.filterValues { it != null }
                    ?.forEach { (k, v) -> metadata.putString(k, v.toString()) }
            }

            // Only the source's text tracks are sent, and their list indices are used as their
            // Cast ids.
            val mediaTracks = trackListBuilder.buildMediaTracks(it)

            val mediaInfo = MediaInfo.Builder(typedSource.src)
                .setContentType(typedSource.type?.mimeType)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setMediaTracks(mediaTracks)
                .setStreamDuration((durationSeconds * 1e3).toLong())
                .build()
            // A rate outside 0.5 to 2.0 becomes 1.0: 3.0 gives 1.0 and 1.5 is kept, and NaN also
            // gives 1.0 because both comparisons are false.
            val validatedPlaybackRate = if (0.5 <= playbackRate && playbackRate <= 2.0) playbackRate else 1.0
            val mediaLoadRequestData = MediaLoadRequestData.Builder()
                .setAutoplay(true)
                .setCurrentTime((currentTimeInternal * 1e3).toLong())
                .setCustomData(JSONObject().put("sourceDescription", JSONObject(ValsaFenSerializer.toJson(it))))
                .setMediaInfo(mediaInfo)
                .setPlaybackRate(validatedPlaybackRate)
                .build()
            remoteMediaClient.load(mediaLoadRequestData)
                    .setResultCallback(LoadResultCallback(this))
        } ?: run {
            remoteMediaClient.stop()
        }
    }
}
