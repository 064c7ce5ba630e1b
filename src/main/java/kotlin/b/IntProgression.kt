package kotlin.b

/**
 * A progression of values of type `Int` from first to last by step; last is the last value
 * actually reached from the start.
 */
open class IntProgression(start: Int, endInclusive: Int, private val step: Int) : Iterable<Int> {
    val first = start
    val last = if (step > 0) {
        if (start >= endInclusive) endInclusive else endInclusive - mod(mod(endInclusive, step) - mod(start, step), step)
    } else {
        if (start <= endInclusive) endInclusive else endInclusive + mod(mod(start, -step) - mod(endInclusive, -step), -step)
    }

    /** Empty when the start lies past the end in the direction of the step. */
    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    private fun mod(x: Int, m: Int): Int {
        val r = x % m
        return if (r >= 0) r else r + m
    }
}
