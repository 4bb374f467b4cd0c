package com.valsafen.android.internal.castplayers

import android.content.Intent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.cast.ChromecastController
import java.util.WeakHashMap

/**
 * The players' Chromecast controllers of this process, with their Cast configurations.
 */
internal class CastPlayerRegistry private constructor() {

    private val controllers = WeakHashMap<ChromecastController, CastConfiguration>()

    fun register(controller: ChromecastController, castConfiguration: CastConfiguration) {
        controllers[controller] = castConfiguration
    }

    /**
     * Asks the Cast framework to start a session; done is called once the start has finished, started or failed.
     */
    fun startSession(done: () -> Unit) {
        val sessionManager = CastContext.getSharedInstance(AppContextHelper.getSingleTon().context).sessionManager
        sessionManager.addSessionManagerListener(object : SessionManagerListener<Session> {
            private fun finished() {
                sessionManager.removeSessionManagerListener(this)
                done()
            }

            override fun onSessionStarted(session: Session, sessionId: String) = finished()
            override fun onSessionStartFailed(session: Session, errorCode: Int) = finished()
            override fun onSessionStarting(session: Session) {}
            override fun onSessionResuming(session: Session, sessionId: String) {}
            override fun onSessionResumed(session: Session, wasSuspended: Boolean) {}
            override fun onSessionResumeFailed(session: Session, errorCode: Int) {}
            override fun onSessionSuspended(session: Session, reason: Int) {}
            override fun onSessionEnding(session: Session) {}
            override fun onSessionEnded(session: Session, error: Int) {}
        })
        sessionManager.startSession(Intent())
    }

    /**
     * Takes every connected MANUAL controller back to AVAILABLE, ending its cast player, so a new session belongs
     * to the player starting it and the others can connect again.
     */
    fun exitConnectedManualPlayers() {
        controllers.filter { (controller, configuration) ->
            configuration.castStrategy == CastStrategy.MANUAL && controller.castState == CastState.CONNECTED
        }.keys.forEach { it.setStateAvailable() }
    }

    companion object {
        private val instance = CastPlayerRegistry()

        @JvmStatic
        fun getInstance(): CastPlayerRegistry = instance
    }
}
