/*
 * Holds the local playback state and switches between it and a Chromecast. When the config has a
 * Cast configuration, it builds a ChromecastController, registers it in the process-wide registry
 * and makes track lists over it. switchToChromecastPlayer copies the controller's state and
 * subscribes to its events, which then update the fields. switchToContent unsubscribes and takes
 * the source back. The latest cast state and error are recorded as they arrive.
 */
package com.valsafen.android.internal.player

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.cast.castConfiguration
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.player.Player
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.cast.CastAudioTrackList
import com.valsafen.android.internal.cast.CastConnectCallback
import com.valsafen.android.internal.cast.CastEventListener
import com.valsafen.android.internal.cast.CastTextTrackList
import com.valsafen.android.internal.cast.CastVideoTrackList
import com.valsafen.android.internal.cast.ChromecastController
import com.valsafen.android.internal.castplayers.CastPlayerRegistry
import com.valsafen.android.internal.router.ChromecastRouter
import java.util.function.Consumer

/**
 * The player behind a ValsaFenView, made with the view's configuration.
 */
internal class PlayerImpl(val config: ValsaFenConfig) : Player, ChromecastRouter, CastEventListener {

    // The local playback the Chromecast controller hands over and takes back; the Chromecast player's events
    // update it while casting.
    override var source: SourceDescription? = null
    override var duration = 0.0
    override var currentTime = 0.0
    override var playbackRate = 1.0
    var readyState = ReadyState.HAVE_NOTHING
    var paused = true
    var volume = 1.0
    var castState = PlayerCastState.UNAVAILABLE
    var castError: CastError? = null
    /** Told each event of the Chromecast player, by name with the value it carries. */
    var castEventListener: Consumer<String>? = null
    private var castConnectCallback: CastConnectCallback? = null

    /**
     * Null when the config holds no Cast configuration, and then all three track lists are null
     * too; this player is passed as both the router and the event listener.
     */
    val castController = config.castConfiguration?.let { castConfiguration ->
        ChromecastController(this, castConfiguration, this).also { CastPlayerRegistry.getInstance().register(it, castConfiguration) }
    }
    val castTextTracks = castController?.let { CastTextTrackList(it) }
    val castAudioTracks = castController?.let { CastAudioTrackList(it) }
    val castVideoTracks = castController?.let { CastVideoTrackList(it) }

    override fun switchToChromecastPlayer(connectCallback: CastConnectCallback, done: (Void?) -> Unit) {
        // The Chromecast player's events only send changes, so playback starts from its state.
        connectCallback.controller.let {
            readyState = it.readyState
            paused = it.isPaused
            currentTime = it.currentTime
            duration = it.duration
            playbackRate = it.playbackRate
        }
        // Kept so switchToContent can detach it; from here on its events reach onCastEvent.
        castConnectCallback = connectCallback.also { it.player = ::onCastEvent }
        // Called with null, as the switch has no result to report.
        done(null)
    }

    override fun switchToContent(source: SourceDescription?, done: (Void?) -> Unit) {
        // Detached first, so any later events of the Chromecast player are dropped instead of
        // overwriting the local state.
        castConnectCallback?.player = null
        castConnectCallback = null
        this.source = source
        done(null)
    }

    /**
     * Only the latest state is kept.
     */
    override fun onPlayerCastStateChanged(state: PlayerCastState) {
        castState = state
    }

    /**
     * Kept until the next error replaces it; a state change does not clear it.
     */
    override fun onError(error: CastError) {
        castError = error
    }

    private fun onCastEvent(event: String, value: Any?) {
        // The listener gets the name alone or the name and value, e.g. "pause" or "timeupdate
        // 12.5".
        castEventListener?.accept(if (value == null) event else "$event $value")
        // Each cast matches the type CastConnectCallback sends under that name; events such as
        // "waiting", "seeking" and "error" only reach the listener.
        when (event) {
            "readystatechange" -> readyState = value as ReadyState
            "timeupdate" -> currentTime = value as Double
            "durationchange" -> duration = value as Double
            "ratechange" -> playbackRate = value as Double
            "volumechange" -> volume = value as Double
            "play", "playing" -> paused = false
            "pause", "ended" -> paused = true
        }
    }
}
