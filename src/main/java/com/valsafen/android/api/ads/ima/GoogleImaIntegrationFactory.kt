/*
 * Builds GoogleImaIntegrationImpl instances for a ValsaFenView. createIntegration, the
 * IntegrationFactory entry point, delegates to the one-argument overload, which reads the
 * configuration stored in the player's config and falls back to a default GoogleImaConfiguration
 * when none is found.
 */
package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.internal.ads.ima.GoogleImaIntegrationImpl
import com.valsafen.android.internal.player.PlayerImpl
import com.valsafen.android.internal.integration.IntegrationFactory

object GoogleImaIntegrationFactory : IntegrationFactory {

    @JvmStatic
    fun createGoogleImaIntegration(valsafenView: ValsaFenView): GoogleImaIntegration {
        // Assumes the view's player is a PlayerImpl; any other player type makes this cast throw
        // ClassCastException.
        val config = (valsafenView.player as PlayerImpl).config.googleImaConfiguration
        return createGoogleImaIntegration(valsafenView, config ?: GoogleImaConfiguration())
    }

    @JvmStatic
    fun createGoogleImaIntegration(valsafenView: ValsaFenView, googleImaConfiguration: GoogleImaConfiguration): GoogleImaIntegration {
        return GoogleImaIntegrationImpl(valsafenView, googleImaConfiguration)
    }

    override fun createIntegration(valsafenView: ValsaFenView): GoogleImaIntegration {
        return createGoogleImaIntegration(valsafenView)
    }
}
