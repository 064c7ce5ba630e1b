package kotlin.collections

/** An iterator over a sequence of values of type `Int`; b() gives the next value unboxed. */
abstract class t : Iterator<Int> {
    final override fun next(): Int = b()

    abstract fun b(): Int
}
