/*
 * Wraps a non-null Java class as a declaration container: two wrappers are equal when their
 * classes are equal, hashing follows the class, and toString adds a note that Kotlin reflection is
 * unavailable.
 */
package kotlin.jvm.internal;

import checks.Intrinsics;

public final class k_2 implements d_2 {

    public final Class<?> a;

    public k_2(Class<?> cls) {
        Intrinsics.checkNotNullParameter(cls, "jClass");
        this.a = cls;
    }

    @Override
    public Class<?> a() {
        return this.a;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof k_2) && Intrinsics.areEqual(this.a, ((k_2) obj).a);
    }

    @Override
    public int hashCode() {
        return a().hashCode();
    }

    @Override
    public String toString() {
        return a().toString() + " (Kotlin reflection is not available)";
    }
}
