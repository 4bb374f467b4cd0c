package com.valsafen.android.internal.config

import com.valsafen.android.api.IntegrationType

/**
 * Gives the configuration stored for an integration, or null when there is none.
 */
interface IntegrationConfigurable {
    fun getIntegrationConfiguration(type: IntegrationType): Any?
}
