package com.ralbenex.photorecover.definition

import coil3.request.SuccessResult
import coil3.request.ImageResult
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import unnamed.toBitmapArgbDefault

class DefinitionViewModel : ViewModel() {

    internal class ResumeFalseIfUnflagged(
        private val flag: BooleanRef,
        private val continuation: Continuation<Boolean>,
    ) : () -> Unit {
        override fun invoke() {
            // Skips once a launch action has set the flag, because that path resumes the same
            // continuation and a second resume throws IllegalStateException.
            if (!flag.element) {
                continuation.resume(false)
            }
        }
    }

    internal class BooleanResumeCallback(
        private val continuation: Continuation<Boolean>,
        private val flag: BooleanRef,
    ) : () -> Unit {
        override fun invoke() {
            // Resumes with true only if a launch action set the shared flag before this runs.
            continuation.resume(flag.element)
        }
    }

    internal class RunIfUnflagged(
        private val flag: BooleanRef,
        private val action: () -> Unit,
    ) : () -> Unit {
        override fun invoke() {
            // No-op once a launch action has claimed the flag.
            if (!flag.element) {
                action()
            }
        }
    }

    internal class LaunchBranchAction(
        private val flag: BooleanRef,
        private val viewModel: DefinitionViewModel,
        private val activity: ComponentActivity,
        private val onVip: () -> Unit,
        private val onNotVip: () -> Unit,
    ) : () -> Unit {
        override fun invoke() {
            // Set before launching, so any callback sharing this flag that runs afterwards sees it
            // and does nothing.
            flag.element = true
            // The VIP check and both branch callbacks run on the main dispatcher.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                if (viewModel.resolveVip(activity)) onVip() else onNotVip()
            }
        }
    }

    internal class RetryIfUnflagged(
        private val flag: BooleanRef,
        private val viewModel: DefinitionViewModel,
    ) : () -> Unit {
        override fun invoke() {
            if (!flag.element) {
                viewModel.setLastModeOf(viewModel.mode())
            }
        }
    }

    internal class LaunchProcessResult(
        private val flag: BooleanRef,
        private val viewModel: DefinitionViewModel,
        private val activity: ComponentActivity,
        private val targetModel: DefinitionViewModel,
        private val targetMode: Int,
    ) : () -> Unit {
        override fun invoke() {
            // The flag is set even when a result already exists, so the unflagged retry callback
            // is suppressed either way.
            flag.element = true
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                if (viewModel.resolveVip(activity)) {
                    // Reuse an existing result for this mode, otherwise load it
                    if (targetModel.hasResultOf(targetMode)) {
                        targetModel.applyModeOf(targetMode)
                    } else {
                        // The loading flag is raised before the job starts, and the completion
                        // handler runs on success, failure or cancellation.
                        targetModel.setLoadingFlagOf(true)
                        targetModel.viewModelScope
                            .launch { targetModel.loadForMode(targetMode) }
                            .invokeOnCompletion(ErrorHandler(targetModel))
                    }
                } else {
                    targetModel.setLastModeOf(targetModel.mode())
                }
            }
        }
    }

    /** Maps each image result to a bitmap; results that are not a success emit null. */
    internal class ImageBitmapFlow(
        private val source: Flow<ImageResult?>,
    ) : Flow<ImageBitmap?> {
        override suspend fun collect(collector: FlowCollector<ImageBitmap?>) {
            source.collect(ImageBitmapCollector(collector))
        }

        class ImageBitmapCollector<T>(
            private val collector: FlowCollector<ImageBitmap?>,
        ) : FlowCollector<T> {
            override suspend fun emit(value: T) {
                val it = value as ImageResult?
                val bitmap = (it as? SuccessResult)?.toBitmapArgbDefault()?.asImageBitmap()
                // Emits even when the bitmap is null, so every upstream item yields exactly one
                // downstream item.
                collector.emit(bitmap)
            }
        }
    }

    internal class LaunchResumeBranch(
        private val flag: BooleanRef,
        private val viewModel: DefinitionViewModel,
        private val activity: ComponentActivity,
        private val trueContinuation: Continuation<Boolean>,
        private val falseContinuation: Continuation<Boolean>,
    ) : () -> Unit {
        override fun invoke() {
            // Same handoff as the other launch actions: once this flag is set, the unflagged
            // callbacks stop acting.
            flag.element = true
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                // Exactly one of the two continuations is resumed per invocation.
                if (viewModel.resolveVip(activity)) {
                    trueContinuation.resume(true)
                } else {
                    falseContinuation.resume(false)
                }
            }
        }
    }
}
