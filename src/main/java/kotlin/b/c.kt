package kotlin.b

/**
 * A range of values of type `Int`.
 */
class c(start: Int, endInclusive: Int) : kotlin.b.a_2(start, endInclusive, 1) {
    fun e(): Int = a()
    fun f(): Int = b()

    /**
     * Empty when a() exceeds b(), for example c(1, 0).
     */
    override fun d(): Boolean = a() > b()

    /**
     * All empty ranges compare equal whatever their bounds, which is why they share hash -1.
     */
    override fun equals(other: Any?): Boolean =
        other is c && (d() && other.d() ||
                a() == other.a() && b() == other.b())

    override fun hashCode(): Int =
        if (d()) -1 else (31 * a() + b())

    override fun toString(): String = "${a()}..${b()}"

    companion object a_2 {
        /** An empty range of values of type Int. */
        private val c_4: c = c(1, 0)

        fun a(): c = c_4
    }
}
