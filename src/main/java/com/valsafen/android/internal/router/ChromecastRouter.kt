package com.valsafen.android.internal.router

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.cast.CastConnectCallback

/**
 * The player as the Chromecast controller sees it: the local playback it hands over and takes back.
 */
internal interface ChromecastRouter {
    val source: SourceDescription?
    val duration: Double
    val currentTime: Double
    val playbackRate: Double

    /**
     * Switches to the Chromecast player, whose events come through the connect callback, then calls done.
     */
    fun switchToChromecastPlayer(connectCallback: CastConnectCallback, done: (Void?) -> Unit)

    /**
     * Switches back to local playback of the given source, then calls done.
     */
    fun switchToContent(source: SourceDescription?, done: (Void?) -> Unit)
}
