package com.valsafen.android.api

import com.valsafen.android.internal.config.IntegrationConfigurable

/**
 * The player's configuration: one configuration object per integration type.
 */
class ValsaFenConfig private constructor(
    private val integrationConfigurations: Map<IntegrationType, Any>
) : IntegrationConfigurable {

    override fun getIntegrationConfiguration(type: IntegrationType): Any? = integrationConfigurations[type]

    class Builder {
        private val integrationConfigurations = HashMap<IntegrationType, Any>()

        /**
         * Stores the configuration under the type, replacing an earlier one.
         */
        fun integrationConfiguration(type: IntegrationType, configuration: Any): Builder {
            integrationConfigurations[type] = configuration
            return this
        }

        fun build(): ValsaFenConfig = ValsaFenConfig(HashMap(integrationConfigurations))
    }
}
