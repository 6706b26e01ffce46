package sequences

import continuations.CoroutineNode
import kotlin.jvm.internal.Lambda
import scopes.GeneratorScope
import scopes.GeneratorScopeImpl

// Kind 0 tests for null, kinds 1 and 2 narrow a node to a scope type, any other kind expects a Throwable and yields null.
class CastOrNullFunction(@JvmField val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {
    companion object {
        @JvmField
        val NULL_CHECK = CastOrNullFunction(kind = 0)

        @JvmField
        val CAST_FIRST = CastOrNullFunction(kind = 1)
    }

    override fun invoke(it: Any?): Any? {
        when (kind) {
            // Returns a Boolean, not the value: true only for null.
            0 -> return it == null
            1 -> {
                // A non-null argument that is not a node throws here instead of yielding null.
                val node = it as CoroutineNode?
                return if (node is GeneratorScope) node else null
            }
            2 -> {
                val node = it as CoroutineNode?
                return if (node is GeneratorScopeImpl) node else null
            }
            else -> {
                // The cast throws ClassCastException for a non-null argument that is not a
                // Throwable.
                it as Throwable?
                return null
            }
        }
    }
}
