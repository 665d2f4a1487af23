/*
 * Makes sure the pose landmarker model file is available and turns it into a PoseDetector.Outcome,
 * downloading it through an AssetDelivery when the pack is not already present. prepare wraps
 * runPreparation, which builds a flow from preparationFlow on each attempt, forwards progress to
 * the caller as DownloadState values and stops at the first Outcome. A download flow registers a
 * listener, calls fetch and finishes on completion, failure, cancellation or a confirmation error.
 * Two shared slots let outside callers reach a running preparation: cancelAction holds the current
 * download's cancel lambda, and pendingFailureChoice holds the coroutine waiting for a retry or
 * cancel decision after a failure.
 */
package unnamed

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.ralbenex.delivery.UnsupportedAssetDelivery
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Both lambdas default to UnsupportedAssetDelivery lookups and can be replaced through the
 * internal constructor.
 */
class PoseModelPreparer internal constructor(
    private val isSupported: (Context) -> Boolean = { context ->
        UnsupportedAssetDelivery.isPackSupported(context, POSE_MODEL_NAME)
    },
    private val packManagerFactory: (Context) -> AssetDelivery = { context ->
        UnsupportedAssetDelivery.getDelivery(context)
    },
) {

    // Internal result of one preparation attempt; Downloading only reports progress, while the
    // three Outcome subtypes end an attempt and are what runPreparation waits for.
    sealed interface PreparationState {
        sealed interface Outcome : PreparationState
        data class Downloading(val progress: Int) : PreparationState
        data class Ready(val modelSource: PoseDetector.Outcome) : Outcome
        data class Failed(val throwable: Throwable) : Outcome
        data object Canceled : Outcome
    }

    // Holds the continuation suspended in awaitFailureChoice; at most one can wait, and completing
    // it clears the slot so a second retry or cancel call does nothing.
    private val pendingFailureChoice = AtomicReference<CancellableContinuation<Boolean>?>(null)

    // Cancel lambda of the download currently running, or null when no download is active or it
    // has already finished.
    private val cancelAction = AtomicReference<(() -> Unit)?>(null)

    fun cancelPendingAction() {
        // getAndSet clears the slot before invoking, so repeated calls run the cancel lambda at
        // most once; with no download in progress this does nothing.
        cancelAction.getAndSet(null)?.invoke()
    }

    private fun preparationFlow(
        context: Context,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
    ): Flow<PreparationState> {
        // Unsupported devices get a single Failed state, which runPreparation treats like any
        // other failure and offers a retry for.
        if (!isSupported(context)) {
            return flowOf(
                PreparationState.Failed(
                    IllegalStateException("pose landmarker model is not supported")
                )
            )
        }

        val manager = packManagerFactory(context)
        val pack = manager.getFile(POSE_MODEL_NAME)
        // An available pack skips the download and yields Ready or Failed straight from
        // buildModelSource.
        if (pack != null) {
            return flowOf(buildModelSource(pack))
        }

        return downloadFlow(manager, launcher)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun downloadFlow(
        manager: AssetDelivery,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
    ): Flow<PreparationState> = callbackFlow {
        // lateinit because unsubscribe is declared before the listener object exists; the
        // subscribed flag is only set after listener is assigned, so removeListener never sees it
        // uninitialized.
        lateinit var listener: PackStateListener
        var cancel: (() -> Unit)? = null
        // finished makes finish run once, subscribed makes removeListener run once, and
        // confirmRequested limits the confirmation to one request per download.
        val finished = AtomicBoolean(false)
        val subscribed = AtomicBoolean(false)
        val confirmRequested = AtomicBoolean(false)

        fun finish(state: PreparationState) {
            if (!finished.compareAndSet(false, true)) return
            // Clears the shared cancel slot only if it still holds this download's lambda, so a
            // newer download's cancel action is left in place.
            cancel?.let { cancelAction.compareAndSet(it, null) }
            trySend(state)
            // Closing the channel resumes awaitClose, which unregisters the listener.
            close()
        }

        fun unsubscribe() {
            if (subscribed.getAndSet(false)) {
                try {
                    manager.removeListener(listener)
                } catch (e: Exception) {
                    LogUtils2.e2(TAG, "unregister pose model download listener failed", e)
                }
            }
        }

        // The first emission reports 0 percent before any listener events arrive.
        send(PreparationState.Downloading(0))

        cancel = {
            if (!finished.get()) {
                try {
                    manager.removePack(POSE_MODEL_NAME)
                } catch (e: Exception) {
                    LogUtils2.e2(TAG, "cancel pose model download failed", e)
                }
                finish(PreparationState.Canceled)
            }
        }

        val downloadListener = object : PackStateListener {
            override fun onStateChanged(progress: PackState) {
                try {
                    // Events for other packs are ignored.
                    if (progress.name != POSE_MODEL_NAME) return

                    when (progress.status) {
                        // downloading
                        2 -> {
                            trySend(PreparationState.Downloading(progress.toPercent()))
                        }

                        // download completed
                        4 -> {
                            // A completed download is read again from the manager; a null file
                            // becomes Failed instead of Ready.
                            val downloaded = manager.getFile(POSE_MODEL_NAME)
                            val state = if (downloaded == null) {
                                PreparationState.Failed(
                                    IllegalStateException(
                                        "pose model download completed without a location"
                                    )
                                )
                            } else {
                                buildModelSource(downloaded)
                            }
                            finish(state)
                        }

                        // download failed
                        5 -> {
                            finish(
                                PreparationState.Failed(
                                    IllegalStateException(
                                        "pose model download failed: ${progress.errorCode}"
                                    )
                                )
                            )
                        }

                        // download canceled
                        6 -> {
                            finish(PreparationState.Canceled)
                        }

                        // the download waits for the user to confirm it
                        7,
                        9 -> {
                            // Both waiting statuses may repeat, but the confirmation is shown only
                            // on the first one; if showing it throws, the download ends as Failed.
                            if (confirmRequested.compareAndSet(false, true)) {
                                try {
                                    manager.showConfirmation(launcher)
                                } catch (e: Exception) {
                                    finish(PreparationState.Failed(e))
                                }
                            }
                        }

                        else -> Unit
                    }
                } catch (e: Exception) {
                    // Any exception while handling an event ends the flow as Failed instead of
                    // escaping into the manager's callback.
                    LogUtils2.e2(TAG, "handle pose model download state failed", e)
                    finish(PreparationState.Failed(e))
                }
            }
        }
        listener = downloadListener

        // Publishes the cancel action and marks the listener subscribed before adding it, so a
        // cancel or failure from here on also unregisters.
        cancelAction.set(cancel)
        subscribed.set(true)
        try {
            manager.addListener(listener)
        } catch (e: Exception) {
            // If registration throws, the flow finishes as Failed and the fetch below is skipped
            // because finished is already set.
            unsubscribe()
            finish(PreparationState.Failed(e))
        }

        if (!finished.get()) {
            try {
                manager.fetch(listOf(POSE_MODEL_NAME))
            } catch (e: CancellationException) {
                cancelAction.compareAndSet(cancel, null)
                unsubscribe()
                throw e
            } catch (e: Exception) {
                finish(PreparationState.Failed(e))
            }
        }

        // Runs when the flow closes or its collector stops, for example once first() has taken the
        // outcome.
        awaitClose {
            cancelAction.compareAndSet(cancel, null)
            unsubscribe()
        }
    }

    suspend fun prepare(
        context: Context,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        onState: suspend (DownloadState) -> Unit,
    ): PoseDetector.Outcome? {
        // Remembers the last state sent to the caller so a thrown error is only reported while no
        // terminal state has been shown.
        var lastState: DownloadState? = null
        return try {
            runPreparation(context, launcher) { state ->
                lastState = state
                onState(state)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            LogUtils2.e2(TAG, "prepare pose model failed", e)
            // For example, if the last state was Downloading(40) and an error escapes, the caller
            // gets DownloadFailed; after Ready or Canceled nothing more is sent, and null is
            // returned either way.
            val safeState = when (val current = lastState) {
                null,
                is DownloadState.Idle,
                is DownloadState.Downloading -> DownloadState.DownloadFailed(e)
                else -> null
            }
            if (safeState != null) {
                // A failing onState here is logged rather than rethrown, so prepare still returns
                // null.
                try {
                    onState(safeState)
                } catch (reportError: CancellationException) {
                    throw reportError
                } catch (reportError: Throwable) {
                    LogUtils2.e2(TAG, "report pose model failure failed", reportError)
                }
            }
            null
        }
    }

    private suspend fun runPreparation(
        context: Context,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        onState: suspend (DownloadState) -> Unit,
    ): PoseDetector.Outcome? {
        // Starts over after each failure for as long as the user chooses to retry
        while (true) {
            // Failed is reported through onState in onEach before first() returns it, so the
            // caller sees the failure before the retry choice is awaited.
            val outcome = preparationFlow(context, launcher)
                .onEach { state ->
                    when (state) {
                        is PreparationState.Downloading ->
                            onState(DownloadState.Downloading(state.progress))

                        is PreparationState.Failed ->
                            onState(DownloadState.DownloadFailed(state.throwable))

                        else -> Unit
                    }
                }
                .filterIsInstance<PreparationState.Outcome>()
                .first()

            when (outcome) {
                is PreparationState.Ready -> {
                    onState(DownloadState.Ready)
                    return outcome.modelSource
                }

                is PreparationState.Failed -> {
                    // Suspends until retryFailureChoice or cancelFailureChoice; true loops back to
                    // start a new attempt from the support check.
                    if (!awaitFailureChoice()) {
                        onState(DownloadState.Canceled)
                        return null
                    }
                }

                PreparationState.Canceled -> {
                    onState(DownloadState.Canceled)
                    return null
                }
            }
        }
    }

    private fun buildModelSource(pack: CachedFile): PreparationState.Outcome {
        // A pack whose length is exactly 1 is loaded by the bare model file name rather than by a
        // path inside the pack.
        if (pack.length == 1) {
            return PreparationState.Ready(
                PoseDetector.Outcome.create(
                    modelPath = MODEL_FILE_NAME,
                    label = MODEL_FILE_NAME,
                )
            )
        }

        // Otherwise the pack's name is used as the directory that holds the model file.
        val assetsPath = pack.name ?: return PreparationState.Failed(
            IllegalStateException("assetsPath is null for pack: $POSE_MODEL_NAME")
        )

        val modelFile = File(assetsPath, MODEL_FILE_NAME)
        // The model must be a regular, readable, non-empty file; anything else yields Failed
        // naming its absolute path.
        return if (modelFile.isFile && modelFile.canRead() && modelFile.length() > 0L) {
            PreparationState.Ready(
                PoseDetector.Outcome.create(
                    modelPath = modelFile.absolutePath,
                    label = MODEL_FILE_NAME,
                )
            )
        } else {
            PreparationState.Failed(
                FileNotFoundException(
                    "pose model file is missing, unreadable, or empty: ${modelFile.absolutePath}"
                )
            )
        }
    }

    private fun PackState.toPercent(): Int {
        // Byte counts are preferred when the total is known, so 512 of 2048 bytes gives 25;
        // otherwise the reported percent is clamped to 0..100.
        return if (bytesDownloaded >= 0L && totalBytes > 0L) {
            ((bytesDownloaded.toFloat() / totalBytes.toFloat()) * 100f).roundToInt().coerceIn(0, 100)
        } else {
            percent.coerceIn(0, 100)
        }
    }

    fun cancelFailureChoice() {
        completeFailureChoice(false)
    }

    fun retryFailureChoice() {
        completeFailureChoice(true)
    }

    private fun completeFailureChoice(retry: Boolean) {
        // Resumes the waiting retry loop with the choice; with nothing pending the call is
        // ignored.
        pendingFailureChoice.getAndSet(null)?.resume(retry)
    }

    private suspend fun awaitFailureChoice(): Boolean = suspendCancellableCoroutine { continuation ->
        if (pendingFailureChoice.compareAndSet(null, continuation)) {
            continuation.invokeOnCancellation {
                pendingFailureChoice.compareAndSet(continuation, null)
            }
        } else {
            error("A reshape download failure choice is already pending")
        }
    }

    companion object {
        internal const val TAG = "ReshapeModelPreparation"
        internal const val POSE_MODEL_NAME = "PoseLandmarkerModel"
        internal const val MODEL_FILE_NAME = "pose_landmarker_full.task"
    }
}
