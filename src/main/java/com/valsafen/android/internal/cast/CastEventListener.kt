package com.valsafen.android.internal.cast

import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.PlayerCastState

/**
 * Receives the Cast state and errors of a Chromecast controller.
 */
internal interface CastEventListener {
    fun onPlayerCastStateChanged(state: PlayerCastState)
    fun onError(error: CastError)
}
