package com.ralbenex.bodybeautify.controller.skintone

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import unnamed.BitmapProcessor
import unnamed.DeliveryManagerInterface
import unnamed.DeliveryState
import unnamed.LocalDeliveryManager
import unnamed.SkinColorMask
import unnamed.SkinColorSegmenter
import unnamed.SkinSegmentLambda

/**
 * Builds the skin mask of a picture: makes sure the segmentation model is installed (reporting the
 * download as [ModelState]s), then finds the face landmarks and segments the skin.
 */
class ToneProcessor(
    private val deliveryManager: DeliveryManagerInterface = LocalDeliveryManager(),
) {

    /** What the model preparation reports; [entry] is the UI state it stands for, if any. */
    sealed interface PrepareOutcome {
        fun entry(): ModelState?

        /** The outcomes [prepare] ends with. */
        sealed interface Final : PrepareOutcome

        data class Progress(val value: Int) : PrepareOutcome {
            override fun entry(): ModelState = ModelState.Downloading(value)
        }

        data class Error(val throwable: Throwable) : PrepareOutcome {
            override fun entry(): ModelState = ModelState.DownloadFailed(throwable)
        }

        /** The model is ready; [success] holds the mask once segmentation ran. */
        data class Ready(val success: ModelState.Ready?) : Final {
            override fun entry(): ModelState? = success
        }

        /** Preparation stopped early (the download failed); [success] is null then. */
        data class Partial(val success: ModelState.Ready?) : Final {
            override fun entry(): ModelState? = success
        }

        data object Cancelled : Final {
            override fun entry(): ModelState = ModelState.Canceled
        }
    }

    /** One delivery state, as the download flow acts on it. */
    sealed interface DownloadResult {
        data object Idle : DownloadResult
        data object Ready : DownloadResult
        data class Progress(val value: Int) : DownloadResult
        data class Failure(val outcome: PrepareOutcome) : DownloadResult
    }

    private val segmenter by lazy { SkinColorSegmenter() }

    /** The user's answer to a failed download (0 retry, 1 paint by hand, 2 close); -1 none yet. */
    private val range = MutableStateFlow(-1)

    /** Cancels the running model download, if any. */
    @Volatile
    private var cancelCurrent: (() -> Unit)? = null

    fun applyRange(source: Int) {
        range.value = source
    }

    fun reset() {
        range.value = -1
    }

    fun cancelDownload() {
        cancelCurrent?.invoke()
    }

    /**
     * Prepares the mask of [source]: the model download's states go to [onStatus], then the
     * segmentation's. Ends with Ready (mask status 1, or 2 when no face was found), or, when the
     * download was cancelled or failed, after the user's answer to the failure ([applyRange]):
     * retry, Partial(null) to paint by hand, or Cancelled to close.
     */
    suspend fun prepare(
        context: Context,
        source: Bitmap,
        isSkinTone: Boolean,
        processor: Lazy<BitmapProcessor>,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        onStatus: (ModelState) -> Unit,
    ): PrepareOutcome.Final {
        val collector = ModelReadyCollector { onStatus(it) }
        val readyCheck = ReadyStateCheck()
        while (true) {
            var last: PrepareOutcome? = null
            val ready = downloadModel(launcher)
                .onEach { last = it }
                .onEach { collector(it) }
                .firstOrNull { readyCheck(it) }
            if (ready != null) break
            if (last !is PrepareOutcome.Error) return PrepareOutcome.Cancelled
            // The failure dialog waits for the user's answer.
            range.value = -1
            when (range.first { it >= 0 }) {
                0 -> continue
                1 -> {
                    onStatus(ModelState.Idle)
                    return PrepareOutcome.Partial(null)
                }
                else -> return PrepareOutcome.Cancelled
            }
        }
        onStatus(ModelState.Segmenting)
        var status = 1
        val mask = createSkinMask(context, source, isSkinTone, processor) {}?.let { SkinColorMask(it) } ?: run {
            status = 2
            segment(context, source, isSkinTone, null)
        }
        val result = ModelState.Ready(mask, status)
        onStatus(result)
        return PrepareOutcome.Ready(result)
    }

    /**
     * The skin mask bitmap of [source], using the face landmarks [engine] finds; null when it finds
     * no face. [onStart] runs once the work begins.
     */
    suspend fun createSkinMask(
        context: Context,
        source: Bitmap,
        isSkinTone: Boolean,
        engine: Lazy<BitmapProcessor>,
        onStart: () -> Unit,
    ): Bitmap? {
        onStart()
        val landmarks = try {
            coroutineScope { DefaultSegmentationMaskLoader(engine, context, source).invoke(this) }
        } catch (e: NoSuchElementException) {
            return null
        } catch (e: IllegalArgumentException) {
            // FaceLandmarkDetector throws this when it finds no face.
            return null
        }
        return segment(context, source, isSkinTone, landmarks).bitmap
    }

    private suspend fun segment(
        context: Context,
        source: Bitmap,
        isSkinTone: Boolean,
        landmarks: FloatArray?,
    ): SkinColorMask = withContext(Dispatchers.Default) {
        SkinSegmentLambda(source, segmenter, context, isSkinTone, landmarks).segment()
    }

    /** The model install as a flow of outcomes; it ends after Ready, an error or a cancel. */
    private fun downloadModel(launcher: ActivityResultLauncher<IntentSenderRequest>): Flow<PrepareOutcome> =
        callbackFlow {
            val cancelled = Ref.BooleanRef()
            val launched = Ref.BooleanRef()
            val cancelRef = Ref.ObjectRef<() -> Unit>()
            cancelRef.element = {}
            if (deliveryManager.isInstalled(MODEL_MODULE)) {
                trySend(PrepareOutcome.Ready(null))
                close()
            } else {
                val listener = DownloadStateListener(
                    this@ToneProcessor, deliveryManager, this, cancelled, launcher, launched, cancelRef
                )
                cancelRef.element = { deliveryManager.unregisterListener(listener) }
                deliveryManager.registerListener(listener)
                deliveryManager.startInstall(MODEL_MODULE)
            }
            val cancel = CancelDownloadReference(cancelled, deliveryManager, this, this@ToneProcessor, cancelRef)
            cancelCurrent = cancel
            awaitClose {
                cancelCurrent = null
                cancel()
            }
        }

    companion object {
        const val MODEL_MODULE = "skin_segmentation"
    }
}

/** Maps a delivery state to what the download flow does with it. */
internal fun handleDownloadState(
    toneProcessor: ToneProcessor,
    state: DeliveryState,
    deliveryManager: DeliveryManagerInterface,
): ToneProcessor.DownloadResult = when (state.status) {
    DeliveryState.PENDING -> ToneProcessor.DownloadResult.Progress(0)
    DeliveryState.DOWNLOADING -> ToneProcessor.DownloadResult.Progress(
        if (state.totalBytes > 0) (state.bytesDownloaded * 100 / state.totalBytes).toInt() else 0
    )
    DeliveryState.INSTALLED, DeliveryState.REQUIRES_USER_CONFIRMATION -> ToneProcessor.DownloadResult.Ready
    DeliveryState.FAILED -> ToneProcessor.DownloadResult.Failure(
        ToneProcessor.PrepareOutcome.Error(IllegalStateException("model download failed: ${state.errorCode}"))
    )
    DeliveryState.CANCELED -> ToneProcessor.DownloadResult.Failure(ToneProcessor.PrepareOutcome.Cancelled)
    else -> ToneProcessor.DownloadResult.Idle
}

/**
 * The model is downloaded: when it is installed the flow ends with Ready; an install that waits
 * for the user's confirmation asks for it once through [launcher].
 */
internal fun onModelDownloaded(
    cancelled: Ref.BooleanRef,
    deliveryManager: DeliveryManagerInterface,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
    launched: Ref.BooleanRef,
    producerScope: ProducerScope<ToneProcessor.PrepareOutcome>,
    toneProcessor: ToneProcessor,
    cancelRef: Ref.ObjectRef<() -> Unit>,
) {
    if (cancelled.element) return
    if (deliveryManager.isInstalled(ToneProcessor.MODEL_MODULE)) {
        finishWith(launched, producerScope, toneProcessor, cancelRef, ToneProcessor.PrepareOutcome.Ready(null))
    } else if (!launched.element) {
        launched.element = deliveryManager.startConfirmationDialogForResult(ToneProcessor.MODEL_MODULE, launcher)
    }
}

/** Sends the last [outcome], stops listening and ends the flow. */
internal fun finishWith(
    launched: Ref.BooleanRef,
    producerScope: ProducerScope<ToneProcessor.PrepareOutcome>,
    toneProcessor: ToneProcessor,
    cancelRef: Ref.ObjectRef<() -> Unit>,
    outcome: ToneProcessor.PrepareOutcome,
) {
    launched.element = false
    producerScope.trySend(outcome)
    cancelRef.element()
    producerScope.close()
}

/** The flow was closed: stops listening and, when the install has not finished, cancels it. */
internal fun cancelModelDownload(
    cancelled: Ref.BooleanRef,
    deliveryManager: DeliveryManagerInterface,
    producerScope: ProducerScope<ToneProcessor.PrepareOutcome>,
    toneProcessor: ToneProcessor,
    cancelRef: Ref.ObjectRef<() -> Unit>,
) {
    if (cancelled.element) return
    cancelled.element = true
    cancelRef.element()
    if (!deliveryManager.isInstalled(ToneProcessor.MODEL_MODULE)) {
        deliveryManager.cancelInstall(ToneProcessor.MODEL_MODULE)
    }
    producerScope.close()
}
