/*
 * Immutable holder of four covariant values; its toString labels them Values4 with t1 to t4.
 */
package unnamed

data class Quadruple<out T1, out T2, out T3, out T4>(
    val first: T1,
    val second: T2,
    val third: T3,
    val fourth: T4,
) {
    override fun toString(): String =
        "Values4(t1=$first, t2=$second, t3=$third, t4=$fourth)"
}
