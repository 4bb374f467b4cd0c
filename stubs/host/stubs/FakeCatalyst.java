package stubs;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for React Native's CatalystInstance (the JS runtime): its queues run work inline, and
 * every JS module call (RCTDeviceEventEmitter.emit, ...) is recorded as "Module.method [args]".
 */
public final class FakeCatalyst {
    public final List<String> calls = new ArrayList<>();
    public final CatalystInstance instance;

    public FakeCatalyst() {
        ClassLoader cl = getClass().getClassLoader();
        MessageQueueThread inline = (MessageQueueThread) Proxy.newProxyInstance(cl,
            new Class<?>[]{MessageQueueThread.class}, (p, m, a) -> {
                switch (m.getName()) {
                    // runOnQueue runs the work at once on the caller's thread, and isOnThread
                    // answers true on any thread, where React Native's queues run work later on
                    // their own threads.
                    case "runOnQueue": ((Runnable) a[0]).run(); return true;
                    case "isOnThread": case "isIdle": return true;
                    default: return m.getReturnType() == boolean.class ? false : null;
                }
            });
        ReactQueueConfiguration queues = (ReactQueueConfiguration) Proxy.newProxyInstance(cl,
            new Class<?>[]{ReactQueueConfiguration.class}, (p, m, a) -> m.getReturnType() == MessageQueueThread.class ? inline : null);
        instance = (CatalystInstance) Proxy.newProxyInstance(cl, new Class<?>[]{CatalystInstance.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getReactQueueConfiguration": return queues;
                case "getJSModule": {
                    Class<?> js = (Class<?>) a[0];
                    return Proxy.newProxyInstance(cl, new Class<?>[]{js}, (p2, m2, a2) -> {
                        calls.add(js.getSimpleName() + "." + m2.getName() + " " + Arrays.deepToString(a2));
                        return null;
                    });
                }
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                case "toString": return "FakeCatalyst";
                default: return m.getReturnType() == boolean.class ? false : null;
            }
        });
    }
}
