package com.valsafen.android.api.ads.ima

/**
 * The Google IMA ad integration of a ValsaFenView.
 */
interface GoogleImaIntegration
