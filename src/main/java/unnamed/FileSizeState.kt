/*
 * Models a file size as unknown, being calculated, or a byte count.
 */
package unnamed

sealed class FileSizeState {
    data object Unknown : FileSizeState()
    data object Calculating : FileSizeState()
    data class Bytes(val size: Long) : FileSizeState()
}
