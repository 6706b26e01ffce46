/*
 * A zero-argument function object that returns its constructor value on every call.
 */
package sequences

import kotlin.jvm.internal.Lambda

class ConstantFunction(@JvmField val value: Any?) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = value
}
