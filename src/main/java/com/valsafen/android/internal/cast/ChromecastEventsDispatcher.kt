/*
 * Has one call per media event of the Chromecast player; the calls with a parameter carry the new
 * rate, ready state, volume, time or duration. CastConnectCallback implements it and forwards each
 * call under its event name.
 */
package com.valsafen.android.internal.cast

import com.valsafen.android.api.player.ReadyState

/**
 * The player events the Chromecast player's state dispatches.
 */
interface ChromecastEventsDispatcher {
    fun dispatchWaiting()
    fun dispatchPaused()
    fun dispatchPlaying()
    fun dispatchEnded()
    fun dispatchError()
    fun dispatchRateChange(playbackRate: Double)
    fun dispatchReadyStateChange(readyState: ReadyState)
    fun dispatchLoadedMetaData()
    fun dispatchLoadedData()
    fun dispatchCanPlay()
    fun dispatchCanPlayThrough()
    fun dispatchSeeking()
    fun dispatchSeeked()
    fun dispatchPlay()
    fun dispatchVolumeChange(volume: Double)
    fun dispatchTimeUpdate(currentTime: Double)
    fun dispatchDurationChange(duration: Double)
}
