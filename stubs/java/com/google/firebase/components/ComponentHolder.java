// Stand-in for the Firebase component runtime (com.google.firebase.components.ComponentHolder, a plain
// descriptive name): gives the same table as component.ComponentRegistry.
package com.google.firebase.components;

import component.ComponentRegistry;

public final class ComponentHolder {
    private ComponentHolder() {
    }

    public static ComponentRegistry getInstance() {
        return ComponentRegistry.getInstance();
    }
}
