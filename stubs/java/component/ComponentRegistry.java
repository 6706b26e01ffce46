// Stand-in for the Firebase component runtime (renamed component.ComponentRegistry; also reached as
// com.google.firebase.components.ComponentHolder and FirebaseApp.get): the process-wide table of SDK components,
// filled by AppComponent.initialize.
package component;

import java.util.HashMap;
import java.util.Map;

public final class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();

    private final Map<Class<?>, Object> components = new HashMap<>();

    private ComponentRegistry() {
    }

    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    /** The component registered under the type, or null if none is. */
    public synchronized <T> T get(Class<T> type) {
        return type.cast(components.get(type));
    }

    public synchronized <T> void register(Class<T> type, T component) {
        components.put(type, component);
    }
}
