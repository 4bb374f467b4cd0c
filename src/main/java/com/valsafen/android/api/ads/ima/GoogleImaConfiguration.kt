package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.internal.config.IntegrationConfigurable

/**
 * Return the GoogleImaConfiguration, which is stored under IntegrationType.GOOGLE_IMA in the ValsaFenConfig,
 * or null if not found or of the wrong type.
 */
val ValsaFenConfig.googleImaConfiguration: GoogleImaConfiguration?
    get() {
        // Throws ClassCastException if this config does not implement IntegrationConfigurable; an
        // entry of another type yields null.
        val configuration =
            (this as IntegrationConfigurable).getIntegrationConfiguration(IntegrationType.GOOGLE_IMA)
        return if (configuration is GoogleImaConfiguration) configuration else null
    }

/**
 * Add the given GoogleImaConfiguration object under IntegrationType.GOOGLE_IMA in the ValsaFenConfig.
 */
fun ValsaFenConfig.Builder.googleImaConfiguration(googleImaConfiguration: GoogleImaConfiguration): ValsaFenConfig.Builder {
    // Returns the same builder so calls can be chained.
    integrationConfiguration(IntegrationType.GOOGLE_IMA, googleImaConfiguration)
    return this
}

/**
 * The Google IMA integration's configuration.
 */
class GoogleImaConfiguration
