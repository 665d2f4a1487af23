/*
 * Holds two mutable integer settings with defaults 5 and 100.
 */
package unnamed

data class Chief(
    var notLoadAfterSeveralTimesClose: Int = 5,
    var loadProgram: Int = 100
) {
}
