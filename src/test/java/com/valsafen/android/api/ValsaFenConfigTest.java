/*
 * Checks that the Kotlin extensions for the IMA and cast configurations store each one on a
 * ValsaFenConfig builder and read the same instance back from the built config. From Java each
 * extension is a static method on its file class, taking the builder or config as its first
 * argument. Reading gives null both when nothing was stored and when the slot holds the other
 * configuration type.
 */
package com.valsafen.android.api;

import static org.junit.Assert.*;

import com.valsafen.android.api.ads.ima.GoogleImaConfiguration;
import com.valsafen.android.api.ads.ima.GoogleImaConfigurationKt;
import com.valsafen.android.api.cast.CastConfiguration;
import com.valsafen.android.api.cast.CastConfigurationKt;
import com.valsafen.android.api.cast.CastStrategy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValsaFenConfigTest {

    @Test
    public void bothConfigurationsReadBack() {
        GoogleImaConfiguration ima = new GoogleImaConfiguration();
        CastConfiguration cast = new CastConfiguration(CastStrategy.AUTO);
        ValsaFenConfig.Builder builder = new ValsaFenConfig.Builder();
        // Both setters return the builder they were given, so calls can be chained.
        assertSame(builder, GoogleImaConfigurationKt.googleImaConfiguration(builder, ima));
        assertSame(builder, CastConfigurationKt.castConfiguration(builder, cast));
        ValsaFenConfig config = builder.build();
        assertSame(ima, GoogleImaConfigurationKt.getGoogleImaConfiguration(config));
        assertSame(cast, CastConfigurationKt.getCastConfiguration(config));
    }

    @Test
    public void absentOrOtherTypeIsNull() {
        ValsaFenConfig empty = new ValsaFenConfig.Builder().build();
        assertNull(GoogleImaConfigurationKt.getGoogleImaConfiguration(empty));
        assertNull(CastConfigurationKt.getCastConfiguration(empty));
        // Each configuration is stored under the other integration's type, so each getter finds a
        // value of the wrong class.
        ValsaFenConfig swapped = new ValsaFenConfig.Builder()
                .integrationConfiguration(IntegrationType.CAST, new GoogleImaConfiguration())
                .integrationConfiguration(IntegrationType.GOOGLE_IMA, new CastConfiguration(CastStrategy.MANUAL))
                .build();
        assertNull(CastConfigurationKt.getCastConfiguration(swapped));
        assertNull(GoogleImaConfigurationKt.getGoogleImaConfiguration(swapped));
    }
}
