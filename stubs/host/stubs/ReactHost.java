package stubs;

import android.app.Activity;
import android.app.Application;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.soldalia.elrebex_sdk.PackageList;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for React Native's host (the JS runtime can't run on the JVM): builds the app's packages
 * from PackageList, creates their modules and view managers, and hands methods a recording Promise.
 */
public final class ReactHost {
    public final Application application = RuntimeEnvironment.getApplication();
    public final ReactApplicationContext context = new ReactApplicationContext(application);
    public final FakeCatalyst catalyst = new FakeCatalyst();
    public final List<ReactPackage> packages;
    public final List<NativeModule> modules = new ArrayList<>();
    public final List<ViewManager<?, ?>> viewManagers = new ArrayList<>();

    public ReactHost() {
        context.initializeWithInstance(catalyst.instance);
        packages = new PackageList(application).getPackages();
        for (ReactPackage p : packages) {
            // React Native's own core package is a TurboReactPackage, loaded lazily by name: not needed here.
            if (p instanceof TurboReactPackage) continue;
            modules.addAll(p.createNativeModules(context));
            for (Object v : p.createViewManagers(context)) viewManagers.add((ViewManager<?, ?>) v);
        }
    }

    /** The module or view manager of that class, as created from PackageList. */
    public <T> T get(Class<T> type) {
        for (Object o : modules) if (type.isInstance(o)) return type.cast(o);
        for (Object o : viewManagers) if (type.isInstance(o)) return type.cast(o);
        throw new IllegalArgumentException("not registered: " + type.getName());
    }

    /** Makes the activity the current one, as React Native does when it resumes. */
    public void resume(Activity activity) { context.onHostResume(activity); }

    /** The JS events emitted since the last call ("RCTDeviceEventEmitter.emit [name, data]"), then forgets them. */
    public List<String> takeEvents() {
        List<String> out = new ArrayList<>(catalyst.calls);
        catalyst.calls.clear();
        return out;
    }

    /** A Promise that keeps what the method resolved or rejected; toString() tells it. */
    public static final class Result implements Promise {
        public boolean settled, rejected;
        public Object value;
        public String code, message;
        public Throwable error;

        @Override public void resolve(Object v) { settled = true; value = v; }
        @Override public void reject(String c, String m) { fail(c, m, null); }
        @Override public void reject(String c, Throwable t) { fail(c, t.getMessage(), t); }
        @Override public void reject(String c, String m, Throwable t) { fail(c, m, t); }
        @Override public void reject(Throwable t) { fail(null, t.getMessage(), t); }
        @Override public void reject(Throwable t, WritableMap u) { fail(null, t.getMessage(), t); }
        @Override public void reject(String c, WritableMap u) { fail(c, null, null); }
        @Override public void reject(String c, Throwable t, WritableMap u) { fail(c, t.getMessage(), t); }
        @Override public void reject(String c, String m, WritableMap u) { fail(c, m, null); }
        @Override public void reject(String c, String m, Throwable t, WritableMap u) { fail(c, m, t); }
        @Override public void reject(String m) { fail(null, m, null); }

        private void fail(String c, String m, Throwable t) { settled = rejected = true; code = c; message = m; error = t; }

        @Override public String toString() {
            if (!settled) return "pending";
            return rejected ? "rejected " + (code != null ? code + " " : "") + message : "resolved " + value;
        }
    }
}
