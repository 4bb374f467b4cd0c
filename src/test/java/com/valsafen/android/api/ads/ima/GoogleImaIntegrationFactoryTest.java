/*
 * Checks that the IMA integration factory builds a GoogleImaIntegrationImpl bound to the given
 * view, taking the IMA configuration from the view's config when it has one and a fresh default
 * otherwise. Both the object's INSTANCE method and the static entry point are exercised.
 */
package com.valsafen.android.api.ads.ima;

import static org.junit.Assert.*;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.internal.ads.ima.GoogleImaIntegrationImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleImaIntegrationFactoryTest {

    @Test
    public void integrationUsesPlayersConfigurationOrDefault() {
        GoogleImaConfiguration ima = new GoogleImaConfiguration();
        ValsaFenView withIma = new ValsaFenView(RuntimeEnvironment.getApplication(),
                GoogleImaConfigurationKt.googleImaConfiguration(new ValsaFenConfig.Builder(), ima).build());
        // The cast relies on the factory returning this implementation class.
        GoogleImaIntegrationImpl a = (GoogleImaIntegrationImpl) GoogleImaIntegrationFactory.INSTANCE.createIntegration(withIma);
        assertSame(withIma, a.getValsafenView());
        assertSame(ima, a.getGoogleImaConfiguration());

        ValsaFenView without = new ValsaFenView(RuntimeEnvironment.getApplication(), new ValsaFenConfig.Builder().build());
        GoogleImaIntegrationImpl b = (GoogleImaIntegrationImpl) GoogleImaIntegrationFactory.createGoogleImaIntegration(without);
        assertSame(without, b.getValsafenView());
        // A view whose config has no IMA configuration still gets one, a new instance.
        assertNotNull(b.getGoogleImaConfiguration());
        assertNotSame(ima, b.getGoogleImaConfiguration());
    }
}
