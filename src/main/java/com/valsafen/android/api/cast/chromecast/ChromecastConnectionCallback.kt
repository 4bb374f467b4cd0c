package com.valsafen.android.api.cast.chromecast

import com.valsafen.android.api.source.SourceDescription

/**
 * Lets the app choose the source when a Chromecast session starts, is joined, left or stopped. Each method gets
 * the current source and returns the one to use, or null to keep the current one.
 */
interface ChromecastConnectionCallback {
    fun onStart(source: SourceDescription?): SourceDescription?
    fun onJoin(source: SourceDescription?): SourceDescription?
    fun onLeave(source: SourceDescription?): SourceDescription?
    fun onStop(source: SourceDescription?): SourceDescription?
}
