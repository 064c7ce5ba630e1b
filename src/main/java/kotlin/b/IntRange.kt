package kotlin.b

/**
 * A range of values of type `Int`.
 */
class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    fun start(): Int = first
    fun endInclusive(): Int = last

    /**
     * Empty when first exceeds last, for example IntRange(1, 0).
     */
    override fun isEmpty(): Boolean = first > last

    /**
     * All empty ranges compare equal whatever their bounds, which is why they share hash -1.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
