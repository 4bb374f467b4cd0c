/*
 * Mirrors the receiver's player status and turns changes into media-element style events through
 * the dispatcher. Each setter compares against the stored value and dispatches only on a real
 * change, so repeated identical status updates produce no events. Ready state moves only through
 * setReadyState, which fires an event for each threshold crossed upward, and reset restores the
 * initial values.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaStatus
import com.valsafen.android.api.player.ReadyState

class CastPlayerState(
    private val dispatcher: ChromecastEventsDispatcher
) {

    private var playerState: Int = MediaStatus.PLAYER_STATE_UNKNOWN
    private var idleReason: Int = MediaStatus.IDLE_REASON_NONE
    var playbackRate: Double = 1.0
        private set
    /**
     * -1 means no duration is known yet, so the first progress update reports a duration change.
     */
    private var durationMs: Long = -1L
    var readyState = ReadyState.HAVE_NOTHING
        private set
    private var seeking: Boolean = false
    private var playbackFinished: Boolean = false

    fun setPlayerState(newPlayerState: Int, newIdleReason: Int) {
        // A repeated state does nothing even if the idle reason differs, so IDLE with INTERRUPTED
        // followed by IDLE with FINISHED dispatches no ended event.
        if (playerState != newPlayerState) {
            playerState = newPlayerState
            // Leaving idle forgets its reason, so the next end or error is dispatched again.
            if (newPlayerState != MediaStatus.PLAYER_STATE_IDLE) idleReason = MediaStatus.IDLE_REASON_NONE
            when (newPlayerState) {
                MediaStatus.PLAYER_STATE_UNKNOWN -> {}
                MediaStatus.PLAYER_STATE_LOADING, MediaStatus.PLAYER_STATE_BUFFERING -> {
                    setReadyState(ReadyState.HAVE_METADATA)
                    dispatcher.dispatchWaiting()
                }
                MediaStatus.PLAYER_STATE_PAUSED -> {
                    setReadyState(ReadyState.HAVE_FUTURE_DATA)
                    dispatcher.dispatchPaused()
                }
                MediaStatus.PLAYER_STATE_PLAYING -> {
                    playbackFinished = false
                    setReadyState(ReadyState.HAVE_ENOUGH_DATA)
                    dispatcher.dispatchPlaying()
                }
                MediaStatus.PLAYER_STATE_IDLE -> {
                    // On entering idle from another state, the stored reason is already NONE, so
                    // FINISHED or ERROR is always seen as new.
                    if (idleReason != newIdleReason) {
                        idleReason = newIdleReason
                        when (newIdleReason) {
                            MediaStatus.IDLE_REASON_NONE -> {}
                            MediaStatus.IDLE_REASON_INTERRUPTED -> {}
                            MediaStatus.IDLE_REASON_CANCELED -> {}
                            MediaStatus.IDLE_REASON_FINISHED -> {
                                dispatcher.dispatchEnded()
                                playbackFinished = true
                            }
                            MediaStatus.IDLE_REASON_ERROR -> {
                                // An error drops the ready state to HAVE_NOTHING, while a finished
                                // playback keeps its ready state.
                                setReadyState(ReadyState.HAVE_NOTHING)
                                dispatcher.dispatchError()
                            }
                        }
                    }
                }
            }
        }
    }

    val isPlaybackFinished get() = playbackFinished

    fun setPlaybackRate(newPlaybackRate: Double) {
        if (newPlaybackRate != playbackRate) {
            dispatcher.dispatchRateChange(newPlaybackRate)
            playbackRate = newPlaybackRate
        }
    }

    fun setReadyState(newReadyState: ReadyState) {
        if (readyState != newReadyState) {
            dispatcher.dispatchReadyStateChange(newReadyState)
            // The old value stays stored until the end, so a jump from HAVE_NOTHING to
            // HAVE_ENOUGH_DATA fires the metadata, data, canplay and canplaythrough events in that
            // order. Downward moves fire only the ready-state change.
            if (readyState < ReadyState.HAVE_METADATA && newReadyState >= ReadyState.HAVE_METADATA) {
                dispatcher.dispatchLoadedMetaData()
            }
            if (readyState < ReadyState.HAVE_CURRENT_DATA && newReadyState >= ReadyState.HAVE_CURRENT_DATA) {
                dispatcher.dispatchLoadedData()
            }
            if (readyState < ReadyState.HAVE_FUTURE_DATA && newReadyState >= ReadyState.HAVE_FUTURE_DATA) {
                dispatcher.dispatchCanPlay()
            }
            if (readyState < ReadyState.HAVE_ENOUGH_DATA && newReadyState >= ReadyState.HAVE_ENOUGH_DATA) {
                dispatcher.dispatchCanPlayThrough()
            }
            readyState = newReadyState
        }
    }

    fun reset() {
        playerState = MediaStatus.PLAYER_STATE_UNKNOWN
        idleReason = MediaStatus.IDLE_REASON_NONE
        playbackRate = 1.0
        durationMs = -1L
        // The ready state goes through setReadyState, so a drop still fires its change event,
        // while the other fields reset without events.
        setReadyState(ReadyState.HAVE_NOTHING)
        seeking = false
        playbackFinished = false
    }

    val isSeeking get() = seeking

    fun onSeekStarted() {
        seeking = true
        dispatcher.dispatchSeeking()
    }

    fun onSeekCompleted(success: Boolean) {
        seeking = false
        // A failed seek clears the flag without a seeked event.
        if (success) {
            dispatcher.dispatchSeeked()
        }
    }

    fun onPlaybackStarted() {
        dispatcher.dispatchPlay()
    }

    fun setVolume(volume: Double) {
        dispatcher.dispatchVolumeChange(volume)
    }

    /**
     * Milliseconds become seconds, so 90500 reports 90.5. The time update fires on every call, but
     * the duration fires only when it changes.
     */
    fun updateProgress(newProgressMs: Long, newDurationMs: Long) {
        dispatcher.dispatchTimeUpdate(newProgressMs / 1e3)
        if (durationMs != newDurationMs) {
            dispatcher.dispatchDurationChange(newDurationMs / 1e3)
            durationMs = newDurationMs
        }
    }

}
