package com.valsafen.android.internal.integration

import com.valsafen.android.api.ValsaFenView

/**
 * Makes an integration for a ValsaFenView.
 */
interface IntegrationFactory {
    fun createIntegration(valsafenView: ValsaFenView): Any
}
