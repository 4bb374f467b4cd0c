package com.valsafen.android.api.cast.chromecast

/**
 * A Chromecast error with its code and the Cast framework's description of it.
 */
data class CastError(val errorCode: ErrorCode, val description: String?)
