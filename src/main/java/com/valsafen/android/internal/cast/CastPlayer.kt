/*
 * Every read goes through the session's current RemoteMediaClient, so with no client each value
 * falls back to a default (0, paused, no source) and each control does nothing. Rate, ready state
 * and seeking come from the shared CastPlayerState instead. updateStatus fills that state from the
 * client's status and passes the tracks on. setCurrentTime marks a seek as started and lets the
 * seek's result end it.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.timeranges.TimeRangesFactory
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

/**
 * The player on the receiver: reads the session's RemoteMediaClient into the player state and the track listener,
 * and sends the player's controls to it.
 */
internal class CastPlayer(
    private val playerState: CastPlayerState,
    private val castSession: CastSession,
    private val trackChangeListener: CastPlaybackListener
) {

    /**
     * Read on each use, so it follows whatever client the session holds at that moment; null when
     * the session has none.
     */
    private val client: RemoteMediaClient?
        get() = castSession.remoteMediaClient

    val volume: Double
        get() = client?.mediaStatus?.streamVolume ?: 0.0

    /**
     * The client reports milliseconds, so dividing by 1e3 gives seconds, e.g. 90500 gives 90.5.
     */
    val duration: Double
        get() = (client?.streamDuration ?: 0L) / 1e3

    /**
     * The client's estimated position between status updates, converted from milliseconds like the
     * duration.
     */
    val currentTime: Double
        get() = (client?.approximateStreamPosition ?: 0L) / 1e3

    val playbackRate: Double
        get() = playerState.playbackRate

    val readyState: ReadyState
        get() = playerState.readyState

    /**
     * The receiver reports no buffered ranges.
     */
    val buffered: TimeRanges
        get() = TimeRangesFactory.empty()

    /**
     * The source the receiver plays: the one loaded with it, which the receiver's status carries in its custom data,
     * else one made from its media info.
     */
    val source: SourceDescription?
        get() = client?.mediaInfo?.let { info ->
            client?.mediaStatus?.customData?.optJSONObject("sourceDescription")
                ?.let { ValsaFenSerializer.fromJson(it.toString(), SourceDescription::class.java) }
                ?: SourceDescription(listOf(TypedSource(info.contentId, SourceType.values().find { it.mimeType == info.contentType })))
        }

    val videoHeight: Int
        get() = client?.mediaStatus?.videoInfo?.height ?: 0

    val videoWidth: Int
        get() = client?.mediaStatus?.videoInfo?.width ?: 0

    val isBuffering: Boolean
        get() = client?.isBuffering ?: false

    val isSeeking: Boolean
        get() = playerState.isSeeking

    /**
     * With no client the player counts as paused.
     */
    val isPaused: Boolean
        get() = client?.isPaused ?: true

    /**
     * Only the single-item repeat mode counts as looping; the other repeat modes give false.
     */
    val isLooping: Boolean
        get() = client?.mediaStatus?.queueRepeatMode == MediaStatus.REPEAT_MODE_REPEAT_SINGLE

    /**
     * Mirrors the receiver's status: player state, rate, progress and tracks.
     */
    fun updateStatus() {
        // Without a client nothing changes; without a media status only the player state is set,
        // and rate, progress and tracks keep their earlier values.
        val client = client ?: return
        playerState.setPlayerState(client.playerState, client.idleReason)
        val status = client.mediaStatus ?: return
        playerState.setPlaybackRate(status.playbackRate)
        // Position and duration are passed in the client's milliseconds, not the seconds the
        // getters return.
        playerState.updateProgress(client.approximateStreamPosition, client.streamDuration)
        // A missing media info or active-id array becomes empty, so the listener never gets null.
        trackChangeListener.onTracksChanged(client.mediaInfo?.mediaTracks ?: emptyList(), status.activeTrackIds ?: LongArray(0))
    }

    fun setCurrentTime(currentTime: Double) {
        // Marked before the request so isSeeking is true at once; the result callback ends the
        // seek with whether it succeeded.
        playerState.onSeekStarted()
        // Seconds to milliseconds, e.g. 12.5 gives 12500.
        client?.seek(MediaSeekOptions.Builder().setPosition((currentTime * 1e3).toLong()).build())
            ?.setResultCallback { playerState.onSeekCompleted(it.status.isSuccess) }
    }

    fun skipForward() {
        setCurrentTime(currentTime + SKIP_SECONDS)
    }

    fun skipBackward() {
        // Clamped at zero, e.g. at 4 s this seeks to 0 rather than -6.
        setCurrentTime(maxOf(0.0, currentTime - SKIP_SECONDS))
    }

    fun setVolume(volume: Double) {
        // The getter reads the receiver's status volume, not this stored value.
        client?.setStreamVolume(volume)
        playerState.setVolume(volume)
    }

    fun setMuted(muted: Boolean) {
        // Only the receiver is muted; the player state is not touched.
        client?.setStreamMute(muted)
    }

    /**
     * The new rate reaches playbackRate only once a later updateStatus reads it from the status.
     */
    fun setPlaybackRate(playbackRate: Double) {
        client?.setPlaybackRate(playbackRate)
    }

    fun onSuspend() {
        client?.pause()
    }

    fun onResume() {
        client?.play()
    }

    /**
     * Stops the receiver's media, while destroy only resets the local state.
     */
    fun release() {
        client?.stop()
    }

    /**
     * The player is dropped: its state goes back to nothing.
     */
    fun destroy() {
        playerState.reset()
    }

    companion object {
        /**
         * The step of skipForward and skipBackward, in seconds.
         */
        private const val SKIP_SECONDS = 10.0
    }
}
