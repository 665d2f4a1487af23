package unnamed

/**
 * A face-warp mapping applied at the given strength.
 */
data class StrengthDataPair(val strength: Int, val data: ReshapeMapping)
