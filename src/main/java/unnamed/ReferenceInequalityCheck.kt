/*
 * Returns true unless both arguments are the same reference, so two nulls give false.
 */
package unnamed

suspend fun ReferenceInequalityCheck(this_: Any?, other: Any?): Boolean {
    return this_ !== other
}
