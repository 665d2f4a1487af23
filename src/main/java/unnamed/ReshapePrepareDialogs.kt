package unnamed

import androidx.compose.runtime.Composable

/**
 * The reshape page's pose-model preparation dialogs: while the model downloads, the progress with a
 * cancel; after a failed download, retry or leave the preparation. The other states show none.
 */
@Composable
fun ReshapePrepareDialogs(
    uiState: DownloadState,
    onCancelDownload: () -> Unit,
    onRetryDownload: () -> Unit,
    onExitPreparation: () -> Unit,
) {
    when (uiState) {
        is DownloadState.Downloading -> DownloadingDialog(progress = uiState.progress, onCancel = onCancelDownload)
        is DownloadState.DownloadFailed -> RetryDialog(showState = 1, onRetry = onRetryDownload, onDismiss = onExitPreparation)
        DownloadState.Idle, DownloadState.Canceled, DownloadState.Ready -> Unit
    }
}
