/*
 * Tests PlatformModule's isTablet and isVR answers under Robolectric, with ask() reading both into
 * one string. Screen size qualifiers decide tablet: normal gives false, large and xlarge give
 * true. Each of three VR system features, and each of two installed packages, makes isVR true and
 * isTablet false even on a large screen. Every signal is removed after its check, so the final
 * assertion shows the tablet answer comes back once none is left.
 */
package com.bridavik.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import stubs.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class PlatformModuleTest {
    private final ReactHost host = new ReactHost();
    private final PlatformModule platform = host.get(PlatformModule.class);
    private final ShadowPackageManager pm = shadowOf(host.application.getPackageManager());

    private String ask() {
        // A separate Result for each call, so one answer can't overwrite the other before it is
        // read.
        ReactHost.Result tablet = new ReactHost.Result(), vr = new ReactHost.Result();
        platform.isTablet(tablet);
        platform.isVR(vr);
        return "tablet " + tablet.value + ", vr " + vr.value;
    }

    @Test
    public void answersFromScreenSize() {
        RuntimeEnvironment.setQualifiers("+normal");
        assertEquals("tablet false, vr false", ask());
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals("tablet true, vr false", ask());
        RuntimeEnvironment.setQualifiers("+xlarge");
        assertEquals("tablet true, vr false", ask());
    }

    @Test
    public void anyVrSignalMakesVrAndNoTablet() {
        RuntimeEnvironment.setQualifiers("+large");
        String[] features = {PackageManager.FEATURE_VR_MODE, PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE,
            "android.hardware.vr.headtracking"};
        for (String feature : features) {
            pm.setSystemFeature(feature, true);
            assertEquals(feature, "tablet false, vr true", ask());
            pm.setSystemFeature(feature, false);
        }
        for (String headset : new String[]{"com.google.vr.vrcore", "com.oculus.presence"}) {
            // A PackageInfo carrying only the package name is enough; installing it alone turns
            // the answer to VR.
            PackageInfo info = new PackageInfo();
            info.packageName = headset;
            pm.installPackage(info);
            assertEquals(headset, "tablet false, vr true", ask());
            pm.removePackage(headset);
        }
        assertEquals("tablet true, vr false", ask());
    }
}
