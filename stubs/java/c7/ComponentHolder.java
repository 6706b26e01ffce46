// Stand-in for the Firebase component runtime under its renamed name c7.ComponentHolder: the same table as
// component.ComponentRegistry.
package c7;

import component.ComponentRegistry;

public final class ComponentHolder {
    private ComponentHolder() {
    }

    public static ComponentRegistry getInstance() {
        return ComponentRegistry.getInstance();
    }
}
