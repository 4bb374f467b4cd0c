package com.valsafen.android.internal.cast

import com.valsafen.android.api.player.ReadyState

/**
 * Passes the events of the controller's Chromecast player to the player, by their media event names with the
 * value each carries. Events are dropped until the router has switched to the Chromecast player and set the player.
 */
internal class CastConnectCallback(val controller: ChromecastController) : ChromecastEventsDispatcher {

    var player: ((event: String, value: Any?) -> Unit)? = null

    private fun dispatch(event: String, value: Any? = null) {
        player?.invoke(event, value)
    }

    override fun dispatchWaiting() = dispatch("waiting")
    override fun dispatchPaused() = dispatch("pause")
    override fun dispatchPlaying() = dispatch("playing")
    override fun dispatchEnded() = dispatch("ended")
    override fun dispatchError() = dispatch("error")
    override fun dispatchRateChange(playbackRate: Double) = dispatch("ratechange", playbackRate)
    override fun dispatchReadyStateChange(readyState: ReadyState) = dispatch("readystatechange", readyState)
    override fun dispatchLoadedMetaData() = dispatch("loadedmetadata")
    override fun dispatchLoadedData() = dispatch("loadeddata")
    override fun dispatchCanPlay() = dispatch("canplay")
    override fun dispatchCanPlayThrough() = dispatch("canplaythrough")
    override fun dispatchSeeking() = dispatch("seeking")
    override fun dispatchSeeked() = dispatch("seeked")
    override fun dispatchPlay() = dispatch("play")
    override fun dispatchVolumeChange(volume: Double) = dispatch("volumechange", volume)
    override fun dispatchTimeUpdate(currentTime: Double) = dispatch("timeupdate", currentTime)
    override fun dispatchDurationChange(duration: Double) = dispatch("durationchange", duration)
}
