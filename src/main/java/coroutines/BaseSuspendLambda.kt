/*
 * Base for suspend lambda objects with a fixed arity of 2. A null completion marks the lambda
 * itself, and toString renders it as a lambda; otherwise it renders as a continuation.
 */
package coroutines

import continuations.Continuation2
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

@PublishedApi
internal abstract class BaseSuspendLambda(
    completion: Continuation2<Any?>?,
) : BaseContinuationImpl(completion), FunctionBase<Any?> {
    override val arity: Int = 2

    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
