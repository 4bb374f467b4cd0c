package com.valsafen.android.api.cast.chromecast

/**
 * The player's view of the Cast state: whether a Chromecast can be used, is being connected or is connected.
 */
enum class PlayerCastState {
    UNAVAILABLE,
    AVAILABLE,
    CONNECTING,
    CONNECTED
}
