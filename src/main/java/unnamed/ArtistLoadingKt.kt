/*
 * Shows the AI loading screen for a painting gallery model, passing it the model's progress flow
 * and a remembered VIP flag. The VIP button launches an unlock in the composition's coroutine
 * scope, and writing its result back recomposes the screen so the ad flag is recomputed.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.ralbenex.aiartist.ui.viewmodels.PaintingGalleryViewModel
import com.ralbenex.commont.unlock.UnlockHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun launchBecomeVip(
    scope: CoroutineScope,
    isVipState: MutableState<Boolean>,
) {
    scope.launch {
        Logger3.e3("============becomeVIP============")
        InAppPurchaseTracker.setSourceCode(20)
        val result: Boolean = UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()
        // Assigning the state triggers recomposition of ArtistLoading, and a false result
        // overwrites the flag as well.
        isVipState.value = result
    }
}

@Composable
fun ArtistLoading(model: PaintingGalleryViewModel, onBack: () -> Unit) {

    // remember seeds the flag once from VipManager; after that only launchBecomeVip changes it.
    val isVipState = remember { mutableStateOf(VipManager.getInstance().isVip()) }
    val scope = rememberCoroutineScope()


    // The ad shows only while the AI function switch is on and the user is not VIP.
    val adState = AppFeatures.isNetworkAvailable() && !isVipState.value
    AICoreLoading(
        Modifier,
        0,
        textChannel = model.progressFlow,
        showAd = adState,
        isVip = isVipState.value,
        vipClick = {
            launchBecomeVip(scope, isVipState)
        },
        back = onBack
    )
}
