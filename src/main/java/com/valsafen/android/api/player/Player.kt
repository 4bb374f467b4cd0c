package com.valsafen.android.api.player

/**
 * The SDK's player, as a ValsaFenView shows it.
 */
interface Player
