/*
 * Holds three float sizes, each defaulting to 25, as mutable properties.
 */
package unnamed

data class BasicSizeBean(var firstSize: Float =25f, var secondSize: Float =25f,var restoreSize: Float =25f)
