package com.valsafen.android.api

/**
 * The integrations a ValsaFenConfig can hold a configuration for.
 */
enum class IntegrationType {
    GOOGLE_IMA,
    CAST
}
