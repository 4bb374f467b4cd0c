package stubs;

import com.facebook.react.bridge.ReactBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for React Native's native bridge: skips loading libreactnativejni, which can't run on the JVM. */
@Implements(ReactBridge.class)
public class ShadowReactBridge {
    @Implementation protected static void staticInit() {}
}
