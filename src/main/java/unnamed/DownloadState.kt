/*
 * Sealed set of download states; Downloading carries an integer progress and DownloadFailed
 * carries the causing throwable.
 */
package unnamed

sealed interface DownloadState {
    data object Idle : DownloadState
    data object Canceled : DownloadState
    data class Downloading(val progress: Int) : DownloadState
    data object Ready : DownloadState
    data class DownloadFailed(val throwable: Throwable) : DownloadState
}
