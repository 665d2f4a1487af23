/*
 * Gets the activity from the provider and asks CachedStrategyRegistry.unlockSearchResultConfirm
 * about it; only a true answer calls emitShaped with center and true.
 */
package com.ralbenex.stickers

import androidx.activity.ComponentActivity
import unnamed.CachedStrategyRegistry

private suspend fun CheckActivityThenNotify(
    stickerProvider: () -> ComponentActivity,
    emitShaped: (StickerEditor, Boolean) -> Unit,
    center: StickerEditor
) {
    val activity: ComponentActivity = stickerProvider.invoke()
    val showFinishWarn = CachedStrategyRegistry.unlockSearchResultConfirm(activity)
    if (showFinishWarn) {
        emitShaped(center, true)
    }
}
