package unnamed

/**
 * Holds nine separately typed, covariant values with data-class equality and destructuring.
 */
data class Values9<out T1, out T2, out T3, out T4, out T5, out T6, out T7, out T8, out T9>(
    val t1: T1, val t2: T2, val t3: T3, val t4: T4, val t5: T5,
    val t6: T6, val t7: T7, val t8: T8, val t9: T9
)
