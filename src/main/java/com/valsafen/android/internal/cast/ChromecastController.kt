/*
 * Connects a local player to the Google Cast framework: it watches cast state and session events,
 * creates a CastMediaController when a device connects, loads content on the receiver, and hands
 * playback back to local content when the connection ends. Cast state events go through
 * onCastStateChanged, which starts a session on CONNECTED and ends one on every other handled
 * state. Player getters and commands delegate to castPlayerSession and fall back to defaults while
 * it is null. The joining and keepSession flags carry intent from connect, disconnect and session
 * resume into the start and end paths, and are cleared once the router finishes switching.
 */
package com.valsafen.android.internal.cast

import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.ErrorCode
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.castplayers.CastPlayerRegistry
import com.valsafen.android.internal.router.ChromecastRouter
import com.valsafen.android.internal.timeranges.TimeRangesFactory

/**
 * With the AUTO strategy, listeners are registered in init; with MANUAL they are registered by
 * connect and removed again by endCastSession.
 */
internal class ChromecastController(
    private val chromecastRouter: ChromecastRouter,
    private val castConfiguration: CastConfiguration,
    private val castEventListener: CastEventListener
) : CastStateListener {

    /**
     * Receives track changes through dispatchTracks; nothing here removes entries, so a listener
     * added twice is notified twice.
     */
    private val listeners = ArrayList<CastPlaybackListener>()
    private val mediaRouter: MediaRouter
    private val castContext: CastContext
    private val sessionManager: SessionManager
    private val sessionListener: SessionManagerListener<Session>

    /**
     * Last state handled by onCastStateChanged; because it starts at NO_DEVICES_AVAILABLE, a first
     * NO_DEVICES_AVAILABLE event is ignored.
     */
    var castState = CastState.NO_DEVICES_AVAILABLE
        private set
    /**
     * Set by startCastSession and cleared by onSwitchedToLocal or release; while null, every
     * getter returns its default and every command does nothing.
     */
    private var castPlayerSession: CastMediaController? = null
    private var connectionCallback: ChromecastConnectionCallback? = null
    /**
     * True when attaching to a receiver session that already exists (resume, connect(true), or
     * AUTO start while connected); startCastSession uses it to choose onJoin over onStart.
     */
    private var joining = false

    private var listening = false
    /**
     * Set by disconnect(false) so endCastSession calls onLeave instead of onStop; reset in
     * onSwitchedToLocal.
     */
    private var keepSession = false

    /**
     * This and the getters below return neutral values without a session, for example paused true
     * and playbackRate 1.0.
     */
    val activeTrackIds: List<Long>
        get() = castPlayerSession?.activeTrackIds ?: emptyList()

    val volume: Double
        get() = castPlayerSession?.playerController?.volume ?: 0.0

    val duration: Double
        get() = castPlayerSession?.playerController?.duration ?: 0.0

    val playbackRate: Double
        get() = castPlayerSession?.playerController?.playbackRate ?: 1.0

    /**
     * Any state value not listed, such as an unknown code, is reported as UNAVAILABLE.
     */
    fun getPlayerCastState(): PlayerCastState {
        return when (castState) {
            CastState.NO_DEVICES_AVAILABLE -> PlayerCastState.UNAVAILABLE
            CastState.NOT_CONNECTED -> PlayerCastState.AVAILABLE
            CastState.CONNECTING -> PlayerCastState.CONNECTING
            CastState.CONNECTED -> PlayerCastState.CONNECTED
            else -> PlayerCastState.UNAVAILABLE
        }
    }

    val readyState: ReadyState
        get() = castPlayerSession?.playerController?.readyState ?: ReadyState.HAVE_NOTHING

    val deviceName: String?
        get() = sessionManager.currentCastSession?.castDevice?.friendlyName

    val buffered: TimeRanges
        get() = castPlayerSession?.playerController?.buffered ?: TimeRangesFactory.empty()

    val source: SourceDescription?
        get() = castPlayerSession?.playerController?.source

    val videoHeight: Int
        get() = castPlayerSession?.playerController?.videoHeight ?: 0

    val videoWidth: Int
        get() = castPlayerSession?.playerController?.videoWidth ?: 0

    override fun onCastStateChanged(sessionState: Int) {
        // Repeated states are dropped, so a second CONNECTED does not build a second controller.
        if (castState == sessionState) {
            return
        }
        // CONNECTING is handled like a disconnect: an existing controller is torn down and
        // playback returns to local content before the next CONNECTED.
        if (sessionState == CastState.CONNECTING || sessionState == CastState.NOT_CONNECTED || sessionState == CastState.NO_DEVICES_AVAILABLE) {
            endCastSession()
        } else if (sessionState == CastState.CONNECTED) {
            startCastSession()
        }
        // Stored only after the session is started or ended, so getPlayerCastState still reports
        // the previous state during those calls.
        castState = sessionState
        castEventListener.onPlayerCastStateChanged(getPlayerCastState())
    }

    val currentTime: Double
        get() = castPlayerSession?.playerController?.currentTime ?: 0.0

    val isBuffering: Boolean
        get() = castPlayerSession?.playerController?.isBuffering ?: false

    val isSeeking: Boolean
        get() = castPlayerSession?.playerController?.isSeeking ?: false

    val isPaused: Boolean
        get() = castPlayerSession?.playerController?.isPaused ?: true

    val isLooping: Boolean
        get() = castPlayerSession?.playerController?.isLooping ?: false

    /**
     * Removes listeners regardless of strategy and disconnects the controller directly, without
     * switching the router back to local content or calling the connection callback.
     */
    fun release() {
        if (listening) {
            listening = false
            castContext.removeCastStateListener(this)
            sessionManager.removeSessionManagerListener(sessionListener)
        }
        castPlayerSession?.disconnect()
        castPlayerSession = null
    }

    fun pausePlayback() {
        castPlayerSession?.onSuspend()
    }

    fun resumePlayback() {
        castPlayerSession?.onResume()

    }

    fun stopPlayback() {
        castPlayerSession?.release()
    }

    fun skipForward() {
        castPlayerSession?.playerController?.skipForward()
    }

    /**
     * keepSession is set before unselecting, so if the resulting state change reaches
     * endCastSession, disconnect(false) leads to onLeave and disconnect(true) to onStop.
     */
    fun disconnect(killSession: Boolean) {
        keepSession = !killSession
        mediaRouter.unselect(if (killSession) MediaRouter.UNSELECT_REASON_STOPPED else MediaRouter.UNSELECT_REASON_DISCONNECTED)
    }

    fun skipBackward() {
        castPlayerSession?.playerController?.skipBackward()
    }

    fun registerListeners() {
        if (!listening) {
            listening = true
            castContext.addCastStateListener(this)
            sessionManager.addSessionManagerListener(sessionListener)
        }
    }

    /**
     * Goes through the normal state path, so an active session is ended here too.
     */
    fun setStateAvailable() {
        onCastStateChanged(CastState.NOT_CONNECTED)
    }

    fun setConnectionCallback(chromecastConnectionCallback: ChromecastConnectionCallback?) {
        connectionCallback = chromecastConnectionCallback
    }

    /**
     * Does nothing while a controller exists. With MANUAL, listeners are registered on demand; if
     * the device is already connected the session starts at once, otherwise the registry starts
     * one and clears joining from its callback.
     */
    fun connect(joining: Boolean) {
        if (castPlayerSession != null) {
            return
        }
        this.joining = joining
        if (castConfiguration.castStrategy == CastStrategy.MANUAL) {
            registerListeners()
            if (castContext.castState == CastState.CONNECTED) {
                // If castState is already CONNECTED, this call is dropped by the duplicate check.
                onCastStateChanged(CastState.CONNECTED)
                return
            }
        }
        CastPlayerRegistry.getInstance().startSession { clearJoining() }
    }

    fun selectTextTrack(id: Long) {
        castPlayerSession?.setTextTrackId(id)
    }

    fun setVolume(volume: Double) {
        castPlayerSession?.playerController?.setVolume(volume)
    }

    fun selectVideoTrack(id: Long) {
        castPlayerSession?.setVideoTrackId(id)
    }

    fun addPlaybackListener(listener: CastPlaybackListener) {
        listeners.add(listener)
    }

    fun selectAudioTrack(id: Long) {
        castPlayerSession?.setAudioTrackId(id)
    }

    fun setPlaybackRate(playbackRate: Double) {
        castPlayerSession?.playerController?.setPlaybackRate(playbackRate)
    }

    /**
     * Does nothing without a session.
     */
    fun load(source: SourceDescription?, durationSeconds: Double, currentTimeInternal: Double, playbackRate: Double) {
        castPlayerSession?.loadMedia(source, durationSeconds, currentTimeInternal, playbackRate)
    }

    fun setCurrentTime(currentTime: Double) {
        castPlayerSession?.playerController?.setCurrentTime(currentTime)
    }

    fun setMuted(muted: Boolean) {
        castPlayerSession?.playerController?.setMuted(muted)
    }

    /**
     * Forwards to every listener in registration order.
     */
    fun dispatchTracks(mediaTracks: List<MediaTrack>, activeTrackIds: LongArray) {
        for (listener in listeners) {
            listener.onTracksChanged(mediaTracks, activeTrackIds)
        }
    }

    private fun clearJoining() {
        joining = false
    }

    private fun startCastSession() {
        // Other connected manual players are told to exit before this controller is created.
        CastPlayerRegistry.getInstance().exitConnectedManualPlayers()
        val connectCallback = CastConnectCallback(this)
        val castPlayerState = CastPlayerState(connectCallback)
        val castTrackListener = CastTrackChangeListener(this)
        // The non-null assertion requires a current cast session when CONNECTED is handled;
        // without one it throws.
        castPlayerSession = CastMediaController(
                sessionManager.currentCastSession!!,
                castConfiguration,
                castPlayerState,
                castEventListener,
                castTrackListener,
                joining)
        // When joining, media is loaded only if onJoin returns a source, so the receiver keeps its
        // current content otherwise; when starting, onStart may replace the local source and falls
        // back to it. Both reuse the router's duration, position and rate, so playback continues
        // where it was.
        if (joining) {
            val sessionSource = chromecastRouter.source
            val joiningSource = connectionCallback?.onJoin(sessionSource)
            // When joining, only load if the callback provided a source
            if (joiningSource != null) {
                load(joiningSource, chromecastRouter.duration, chromecastRouter.currentTime, chromecastRouter.playbackRate)
            }
        } else {
            val localSource = chromecastRouter.source
            val source = connectionCallback?.onStart(localSource)
            load(source
                    ?: localSource, chromecastRouter.duration, chromecastRouter.currentTime, chromecastRouter.playbackRate)
        }
        // joining stays set until the router reports the switch through onSwitchedToCast.
        chromecastRouter.switchToChromecastPlayer(
                connectCallback) { onSwitchedToCast() }
    }

    /**
     * Returns early without a controller. The source is read from the controller before it is
     * disconnected; the callback may return a replacement, and otherwise the cast source is used
     * for local playback.
     */
    fun endCastSession() {
        if (castPlayerSession == null) {
            return
        }
        // With MANUAL, listeners are removed here, so another connect call is needed to observe
        // casting again.
        if (castConfiguration.castStrategy == CastStrategy.MANUAL && listening) {
            listening = false
            castContext.removeCastStateListener(this)
            sessionManager.removeSessionManagerListener(sessionListener)
        }
        val sessionSource = source
        // Do user callbacks
        val clientSource = if (keepSession) {
            connectionCallback?.onLeave(sessionSource)
        } else {
            connectionCallback?.onStop(sessionSource)
        }
        chromecastRouter.switchToContent(
                clientSource ?: sessionSource) { onSwitchedToLocal() }
    }

    private fun onSwitchedToCast() {
        joining = false
    }

    private fun onSwitchedToLocal() {
        // Runs after the router has switched to local content, so the controller stays usable
        // until then.
        castPlayerSession?.disconnect()
        castPlayerSession = null
        keepSession = false
    }

    /**
     * CastContext and MediaRouter come from the application context. Failures to start or resume a
     * session are reported as SESSION_ERROR with the Cast status code string.
     */
    init {
        castContext = CastContext.getSharedInstance(AppContextHelper.getSingleTon().context)
        sessionManager = castContext.sessionManager
        mediaRouter = MediaRouter.getInstance(AppContextHelper.getSingleTon().context)
        sessionListener = object : SessionManagerListener<Session> {
            override fun onSessionStarting(session: Session) {}
            override fun onSessionStartFailed(session: Session, errorCode: Int) {
                val message = CastStatusCodes.getStatusCodeString(errorCode)
                val error = CastError(ErrorCode.SESSION_ERROR, message)
                castEventListener.onError(error)
            }

            override fun onSessionStarted(session: Session, sessionId: String) {}
            override fun onSessionResuming(session: Session, sessionId: String) {
                // Marks the following CONNECTED as a join, so the receiver's running media is
                // kept.
                joining = true
            }

            override fun onSessionResumed(session: Session, wasSuspended: Boolean) {}
            override fun onSessionResumeFailed(session: Session, errorCode: Int) {
                val message = CastStatusCodes.getStatusCodeString(errorCode)
                val error = CastError(ErrorCode.SESSION_ERROR, message)
                castEventListener.onError(error)
            }

            override fun onSessionSuspended(session: Session, reason: Int) {}
            override fun onSessionEnding(session: Session) {}
            override fun onSessionEnded(session: Session, error: Int) {}
        }
        // With AUTO, a device that is already connected at construction is treated as a session to
        // join.
        if (castConfiguration.castStrategy == CastStrategy.AUTO) {
            registerListeners()
            if (castContext.castState == CastState.CONNECTED) {
                joining = true
                onCastStateChanged(CastState.CONNECTED)
            }
        }
    }
}
