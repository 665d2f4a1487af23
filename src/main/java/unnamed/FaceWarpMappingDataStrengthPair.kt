/*
 * Pairs an integer strength with a ReshapeMapping; data-class equality compares both values.
 */
package unnamed

data class FaceWarpMappingDataStrengthPair(val strength: Int, val data: ReshapeMapping)
