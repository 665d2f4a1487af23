/*
 * Holds five values of independent types; toString lists them in order.
 */
package unnamed

data class Tuple5<T1,T2,T3,T4,T5>(
    val first: T1,
    val second: T2,
    val third: T3,
    val fourth: T4,
    val fifth: T5,
) {
    override fun toString(): String {
        return "Values5(t1=$first, t2=$second, t3=$third, t4=$fourth, t5=$fifth)"
    }
}
