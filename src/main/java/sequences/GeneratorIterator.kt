/*
 * Lazily walks a generator sequence. The first element comes from initialValue, and each later one
 * comes from nextFunction applied to the previous element. A null result ends the iteration.
 */
package sequences

class GeneratorIterator<T: Any>(@JvmField val sequence: GeneratorSequence<T>) : Iterator<T> {
    @JvmField
    var nextValue: T? = null
    @JvmField
    var state = -2 // -2 for initial unknown value, -1 for unknown value, 0 for done, and 1 for have value.

    fun calcNext() {
        // When state is -1, nextValue is never null, because next resets the state only after
        // returning a value. This makes the non-null assertion hold.
        nextValue = if (state == -2) sequence.initialValue() else sequence.nextFunction(nextValue!!)
        state = if (nextValue == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) {
            calcNext()
        }
        return state == 1
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (state < 0) {
            calcNext()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        val result = nextValue as T
        state = -1
        return result
    }
}
