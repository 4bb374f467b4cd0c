package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.ads.ima.GoogleImaConfiguration
import com.valsafen.android.api.ads.ima.GoogleImaIntegration

/**
 * Keeps the view and the IMA configuration the integration was made with.
 */
internal class GoogleImaIntegrationImpl(
    val valsafenView: ValsaFenView,
    val googleImaConfiguration: GoogleImaConfiguration
) : GoogleImaIntegration
