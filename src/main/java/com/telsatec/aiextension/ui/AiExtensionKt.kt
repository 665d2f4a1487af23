/*
 * Shows the AI extension screen. A slide animation switches between a loading view while the view
 * model reports processing and the main adapter otherwise, and a tip window shows the model's
 * messages. While the screen is composed, the model holds a coroutine scope tied to it, and the
 * scope is cleared when the effect is disposed or the model changes.
 */
package com.telsatec.aiextension.ui

import android.annotation.SuppressLint
import android.app.Application
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.ralbenex.commont.composeex.PreviewApplication
import com.telsatec.aiextension.AiExtensionViewModel
import kotlinx.coroutines.CoroutineScope
import unnamed.AICoreLoading
import unnamed.AiExtensionAdapter
import unnamed.AppFeatures
import unnamed.SimpleTipWindow

/**
 * Moves content one full width to the left; for example, width 1080 gives (-1080, 0), which is
 * just past the container's left edge.
 */
private fun slideOffsetLeft(size: IntSize): IntOffset {
    return IntOffset((size.width * -1), 0)
}


private fun slideOffsetRight(size: IntSize): IntOffset {
    return IntOffset(size.width, 0)
}

private fun AnimatedContentTransitionScope<Boolean>.createContentTransform(): ContentTransform {
    // When processing starts, the loading view slides in from the right while the old content
    // leaves to the left; when it ends, the reverse runs, both over 220 ms.
    return if (targetState) {
        slideIn(tween(220), ::slideOffsetRight) togetherWith slideOut(tween(220), slideOffsetLeftOut)
    } else {
        slideIn(tween(220), ::slideOffsetLeft) togetherWith slideOut(tween(220), slideOffsetRightOut)
    }
}

private val slideOffsetLeftOut: (intSize: IntSize) -> IntOffset =
    { intSize: IntSize -> IntOffset(-intSize.width, 0) }

private val slideOffsetRightOut: (intSize: IntSize) -> IntOffset =
    { intSize: IntSize -> IntOffset(intSize.width, 0) }

@Composable
private fun AnimatedContentScope.AiExtensionContent(
    model: AiExtensionViewModel,
    processing: Boolean
) {
    // The ad shows only with a network and without VIP, and back cancels the running job; the
    // early return keeps the adapter out of composition.
    if (processing) {
        AICoreLoading(
            loadingIndex = 2,
            textChannel = model.pageSizeFlow,
            showAd = AppFeatures.isNetworkAvailable() && !model.isVip(),
            isVip = model.isVip(),
            vipClick = model::notifyVipRequested,
            back = model::cancelJob,
        )
        return
    }
    AiExtensionAdapter(model = model)
}

/**
 * setScope runs when the effect starts, and clearScope runs in onDispose, so the two calls always
 * come in pairs.
 */
private fun startModelEffect(
    model: AiExtensionViewModel,
    scope: CoroutineScope,
    disposableScope: DisposableEffectScope
): DisposableEffectResult {
    model.setScope(scope)
    return disposableScope.onDispose {
        model.clearScope()
    }
}

@Composable
fun AiExtension(modifier: Modifier = Modifier, model: AiExtensionViewModel) {
    AnimatedContent(
        targetState = model.getProcessing(),
        modifier = modifier,
        transitionSpec = { createContentTransform() },
        label = "",
    ) { processing ->
        AiExtensionContent(model, processing)
    }

    SimpleTipWindow(model.getMessageFlow())

    // The remembered scope is cancelled when this composable leaves composition; keying the effect
    // on model disposes the old pairing and sets the scope on a new model.
    val scope = rememberCoroutineScope()
    DisposableEffect(model) {
        startModelEffect(model, scope, this)
    }
}

@SuppressLint("ViewModelConstructorInComposable")
@Preview
@Composable
fun AiExtensionPreview() {
    val application: Application = PreviewApplication.create()
    val model = AiExtensionViewModel(application)
    AiExtension(model = model)
}
