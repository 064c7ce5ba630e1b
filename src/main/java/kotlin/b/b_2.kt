package kotlin.b

import java.util.NoSuchElementException
import kotlin.collections.t

/**
 * An iterator over a progression of values of type `Int`.
 * @property d the number by which the value is incremented on each step.
 */
class b_2(first: Int, private val a: Int, private val d: Int) : t() {
    /**
     * d of zero falls into the descending test, so that progression is non-empty only when first
     * >= a.
     */
    private var b = if (d > 0) first <= a else first >= a
    // An empty progression starts at its final element.
    private var c = if (b) first else a

    override fun hasNext(): Boolean = b

    override fun b(): Int {
        val value = c
        // Stopping exactly at a keeps c from stepping past it; a must be reachable from first in
        // steps of d.
        if (value == a) {
            if (!b) throw NoSuchElementException()
            b = false
        }
        else {
            c += d
        }
        return value
    }
}
