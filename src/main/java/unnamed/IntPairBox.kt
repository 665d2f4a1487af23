/*
 * Wraps two Ints in a Pair, created only through Factory.of.
 */
package unnamed

class IntPairBox private constructor(val pair: Pair<Int, Int>) {
    companion object Factory {
        fun of(first: Int, second: Int): IntPairBox {
            return IntPairBox(first to second)
        }
    }
}
