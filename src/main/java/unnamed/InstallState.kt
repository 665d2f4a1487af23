package unnamed

import androidx.annotation.IntRange

/**
 * Each install step is its own subtype, so a `when` over InstallState must handle every step.
 */
public sealed class InstallState {
    public data object Pending : InstallState()

    /**
     * Progress is a percentage; the annotation only lets lint flag literals outside 0 to 100, and
     * nothing clamps the value at runtime.
     */
    public data class Downloading(
        @IntRange(from = 0, to = 100) val progress: Int,
    ) : InstallState(), InstallProgressState {
        override val progressValue: Int get() = progress
    }

    public data object Installing : InstallState()

    public data object Installed : InstallState()

    public data object Canceling : InstallState()

    public data object Canceled : InstallState()

    public data class Error(
        val errorCode: Int,
        val exception:Throwable?
    ) : InstallState(), InstallResultState

    /** A state that carries a download percentage for the progress dialog. */
    public sealed interface InstallProgressState {
        val progressValue: Int
    }

    /** A state that ends an install with a result the error dialog shows (its code, see InstallStateCodec). */
    public sealed interface InstallResultState
}
