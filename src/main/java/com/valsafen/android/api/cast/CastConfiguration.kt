package com.valsafen.android.api.cast

import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.internal.config.IntegrationConfigurable

/**
 * Add the given CastConfiguration object under IntegrationType.CAST in the ValsaFenConfig.
 */
fun ValsaFenConfig.Builder.castConfiguration(castConfiguration: CastConfiguration): ValsaFenConfig.Builder {
    // Returns the same builder so calls can be chained.
    integrationConfiguration(IntegrationType.CAST, castConfiguration)
    return this
}

/**
 * Return the CastConfiguration, which is stored under IntegrationType.CAST in the ValsaFenConfig,
 * or null if not found or of the wrong type.
 */
val ValsaFenConfig.castConfiguration: CastConfiguration?
    get() {
        // Throws ClassCastException if this config does not implement IntegrationConfigurable; a
        // stored entry of another type yields null.
        val configuration =
            (this as IntegrationConfigurable).getIntegrationConfiguration(IntegrationType.CAST)
        return if (configuration is CastConfiguration) configuration else null
    }

/**
 * The Cast integration's configuration.
 */
class CastConfiguration(val castStrategy: CastStrategy)
