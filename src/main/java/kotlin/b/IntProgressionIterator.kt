package kotlin.b

import java.util.NoSuchElementException

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    /**
     * step of zero falls into the descending test, so that progression is non-empty only when first
     * >= last.
     */
    private var hasNext = if (step > 0) first <= last else first >= last
    // An empty progression starts at its final element.
    private var next = if (hasNext) first else last

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        // Stopping exactly at last keeps next from stepping past it; last must be reachable from
        // first in steps of step.
        if (value == last) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
