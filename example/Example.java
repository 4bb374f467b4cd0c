package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does React Native's part (the host) under Robolectric, the Android host, and prints
 * what each job of the app's modules, views and libraries gives, under the job's id.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    @Test
    public void run() throws Exception {
        RecommendationsExample.run();
        PlatformExample.run();
        AccessibilityExample.run();
        SurfacePlayerExample.run();
        EpgExample.run();
        PlayerSdkExample.run();
        ChromecastExample.run();
    }
}
