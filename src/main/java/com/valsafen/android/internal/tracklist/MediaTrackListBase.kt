package com.valsafen.android.internal.tracklist

import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import java.util.function.Consumer

/**
 * A list of audio or video tracks. trackListChange tells the listeners which track became the active one.
 */
open class MediaTrackListBase : Iterable<MediaTrackImpl<*>> {

    private val tracks = ArrayList<MediaTrackImpl<*>>()
    private val changeListeners = ArrayList<Consumer<MediaTrackImpl<*>>>()

    override fun iterator(): Iterator<MediaTrackImpl<*>> = tracks.iterator()

    fun addTrack(track: MediaTrackImpl<*>) {
        tracks.add(track)
    }

    fun addChangeListener(listener: Consumer<MediaTrackImpl<*>>) {
        changeListeners.add(listener)
    }

    fun trackListChange(track: MediaTrackImpl<*>) {
        changeListeners.forEach { it.accept(track) }
    }
}
