/*
 * Switches a hair-generation screen between a loading view and the result view, driven by the
 * generator's isBusy flag. AiHair hands that flag to AnimatedContent, which slides the views
 * horizontally using contentTransform. While busy it shows AIHairLoading with the generator's
 * progress flow and cancel action. The VIP button on the loading view calls startUnlockCheck,
 * which only launches anything when the Context is a LifecycleOwner.
 */
package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Entering the loading state (target true) slides the new view in from the right while the old one
 * leaves to the left; returning reverses both directions, each over 220 ms.
 */
private fun contentTransform(scope: AnimatedContentTransitionScope<Boolean>): ContentTransform {
    return if (scope.targetState) {
        slideIn(
            animationSpec = tween(220),
            initialOffset = { IntOffset(it.width, 0) }
        ) togetherWith slideOut(
            animationSpec = tween(220),
            targetOffset = { IntOffset(-it.width, 0) }
        )
    } else {
        slideIn(
            animationSpec = tween(220),
            initialOffset = { IntOffset(-it.width, 0) }
        ) togetherWith slideOut(
            animationSpec = tween(220),
            targetOffset = { IntOffset(it.width, 0) }
        )
    }
}

private fun startUnlockCheck(context: Context) {
    (context as? LifecycleOwner)?.lifecycleScope?.launch {
        InAppPurchaseTracker.setSourceCode(23)
        UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()
    }
}

@Composable
fun AiHair(
    modifier: Modifier = Modifier,
    generator: HairGenerator,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    onJobStarted: (Job?) -> Unit,
    onError: (Throwable?) -> Unit,
    canProceed: () -> Boolean,
    confirmAccess: suspend (Int) -> Boolean
) {
    val showLoading = generator.isBusy

    AnimatedContent(
        targetState = showLoading,
        modifier = modifier,
        transitionSpec = ::contentTransform,
        label = "loading_animation"
    ) { busy ->
        if (busy) {
            // Read inside the busy branch so the unlock lambda captures the context of this
            // composition.
            val context = LocalContext.current
            // The ad is shown only when the network is available and the user is not VIP; needAd
            // is passed as isLoading and reaches AICoreLoading as showAd, while the VIP state
            // reaches it as isVip.
            val needAd = AppFeatures.isNetworkAvailable() && !VipManager.getInstance().isVip()
            AIHairLoading(generator, needAd, VipManager.getInstance().isVip()) {
                startUnlockCheck(context)
            }
        } else {
            // 加载结束 -> 展示内容页面 (使用 AiHairAdapter)
            AiHairAdapter(
                modifier = Modifier.fillMaxSize(),
                generator = generator,
                closeWindow = onRetry,
                saveClothes = onCancel,
                goNext = onConfirm,
                setJob = onJobStarted,
                showError = onError,
                getAllowChange = canProceed,
                getBackgroundId = confirmAccess
            )
        }
    }
}

@Composable
fun AIHairLoading(
    hairGenerator: HairGenerator,
    isLoading: Boolean,
    isBusy: Boolean,
    onBack: () -> Unit,
) {
    AiCoreComposeTheme {
        val progressFlow = hairGenerator.progressFlow
        // Keyed on the generator so the same bound reference survives recomposition and is rebuilt
        // only when a different generator is passed.
        val cancelLoad = remember(hairGenerator) {
            hairGenerator::cancelProgress
        }

        AICoreLoading(
            loadingIndex = 1,
            textChannel = progressFlow,
            showAd = isLoading,
            isVip = isBusy,
            vipClick = onBack,
            back = cancelLoad
        )
    }
}
