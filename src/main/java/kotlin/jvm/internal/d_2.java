/*
 * Declaration container that also exposes its backing Java class.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KDeclarationContainer;

public interface d_2 extends KDeclarationContainer {
    Class<?> a();
}
