package com.valsafen.android.api.cast.chromecast

/**
 * What failed on the Chromecast: the session itself or loading the source onto the receiver.
 */
enum class ErrorCode {
    SESSION_ERROR,
    LOAD_ERROR
}
