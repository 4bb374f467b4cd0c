package com.valsafen.android.internal.texttracklist

import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import java.util.function.Consumer

/**
 * A list of text tracks. trackListChange tells the listeners which track became the active one.
 */
open class BaseTextTrackList : Iterable<TextTrackImpl> {

    private val tracks = ArrayList<TextTrackImpl>()
    private val changeListeners = ArrayList<Consumer<TextTrackImpl>>()

    override fun iterator(): Iterator<TextTrackImpl> = tracks.iterator()

    fun addTrack(track: TextTrackImpl) {
        tracks.add(track)
    }

    fun addChangeListener(listener: Consumer<TextTrackImpl>) {
        changeListeners.add(listener)
    }

    fun trackListChange(track: TextTrackImpl) {
        changeListeners.forEach { it.accept(track) }
    }
}
