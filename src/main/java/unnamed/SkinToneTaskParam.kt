/*
 * Pairs a skin colour config with a mask revision that defaults to 0.
 */
package unnamed

data class SkinToneTaskParam(
    val config: SkinColorConfig,
    val maskRevision: Long = 0L,
)
