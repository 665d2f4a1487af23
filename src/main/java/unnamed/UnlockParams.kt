/*
 * Pairs two parameter sets; unlocking is empty only when both are empty.
 */
package unnamed

data class UnlockParams(
    val vipParams: Set<String>,
    val limitedFreeParams: Set<String>
) {
    fun isUnlockEmpty() = vipParams.isEmpty() && limitedFreeParams.isEmpty()
}
