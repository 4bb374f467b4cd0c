package stubs;

import com.facebook.react.bridge.NativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for React Native's native map (WritableNativeMap, whose C++ side can't run on the JVM):
 * keeps what is put, and toString() shows it as "{key=value, ...}".
 */
@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowNativeMap {
    @Implementation protected void putString(String key, String value) { values.put(key, value); }
}

/** The native map's base (NativeMap): its toString() tells the contents kept by the map above. */
@Implements(NativeMap.class)
class ShadowNativeMap {
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override @Implementation public String toString() { return values.toString(); }
}
