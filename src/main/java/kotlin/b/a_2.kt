package kotlin.b

import kotlin.collections.t

/**
 * A progression of values of type `Int` from a() to b() by step; b() is the last value actually
 * reached from the start.
 */
open class a_2(start: Int, endInclusive: Int, private val step: Int) : Iterable<Int> {
    private val first = start
    private val last = if (step > 0) {
        if (start >= endInclusive) endInclusive else endInclusive - e(e(endInclusive, step) - e(start, step), step)
    } else {
        if (start <= endInclusive) endInclusive else endInclusive + e(e(start, -step) - e(endInclusive, -step), -step)
    }

    fun a(): Int = first
    fun b(): Int = last

    /** Empty when the start lies past the end in the direction of the step. */
    open fun d(): Boolean = if (step > 0) first > last else first < last

    override fun iterator(): t = b_2(first, last, step)

    private fun e(x: Int, m: Int): Int {
        val r = x % m
        return if (r >= 0) r else r + m
    }
}
