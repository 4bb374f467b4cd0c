/*
 * Checks the platform module's tablet and VR answers on three simulated devices: a normal screen,
 * a large screen, and a large screen with the VR-core package installed. run changes Robolectric's
 * process-wide screen qualifiers and the shadow package manager between calls to ask. At the end
 * it removes the package and restores the saved qualifiers, so later examples see the starting
 * device.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import com.bridavik.platform.PlatformModule;
import org.robolectric.RuntimeEnvironment;
import stubs.ReactHost;

/** Platform (P1): JS asks "SXPlatform" whether the device is a tablet or a VR headset. */
public class PlatformExample {

    public static void run() throws Exception {
        ReactHost host = new ReactHost();
        PlatformModule platform = host.get(PlatformModule.class);
        // Saved first because setQualifiers changes the configuration for everything that runs
        // afterwards, not only this example.
        String qualifiers = RuntimeEnvironment.getQualifiers();

        RuntimeEnvironment.setQualifiers("+normal");
        ask(platform, "phone-sized screen");

        RuntimeEnvironment.setQualifiers("+large");
        ask(platform, "large screen");

        // A VR headset: its VR-core package installed (the screen is still large).
        PackageInfo vrCore = new PackageInfo();
        vrCore.packageName = "com.google.vr.vrcore";
        shadowOf(host.application.getPackageManager()).installPackage(vrCore);
        ask(platform, "large screen + VR headset package");

        shadowOf(host.application.getPackageManager()).removePackage(vrCore.packageName);
        RuntimeEnvironment.setQualifiers(qualifiers);
    }

    /**
     * Each query fills its own Result, and the string form of that Result is what gets printed.
     */
    private static void ask(PlatformModule platform, String device) {
        ReactHost.Result tablet = new ReactHost.Result();
        ReactHost.Result vr = new ReactHost.Result();
        platform.isTablet(tablet);
        platform.isVR(vr);
        System.out.println("P1 " + device + ": isTablet -> " + tablet + ", isVR -> " + vr);
    }
}
