/*
 * Mirrors BaseSuspendLambda but extends ContinuationImpl instead of BaseContinuationImpl, with the
 * same arity of 2 and the same null-completion test in toString.
 */
package coroutines

import continuations.Continuation2
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

@PublishedApi
internal abstract class BaseSuspendLambdaAlt(
    completion: Continuation2<Any?>?,
) : ContinuationImpl(completion), FunctionBase<Any?> {
    override val arity: Int = 2

    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
