package com.valsafen.android.api.cast

/**
 * How the player goes to a Chromecast: AUTO follows every cast session, MANUAL only one the app starts.
 */
enum class CastStrategy {
    AUTO,
    MANUAL
}
