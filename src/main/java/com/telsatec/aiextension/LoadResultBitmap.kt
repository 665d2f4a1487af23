package com.telsatec.aiextension

import coil3.request.SuccessResult
import coil3.request.ImageResult
import android.app.Application
import androidx.compose.ui.graphics.asImageBitmap
import unnamed.ExtensionProportionResult
import unnamed.toBitmapArgbDefault

suspend fun loadResultBitmap(model: AiExtensionViewModel, item: ExtensionProportionResult, scroll: Boolean) {
    // highQuality is requested only for non-VIP users. A failed load leaves bitmapStatic
    // unchanged.
    val result = item.loadPreview(
        context = model.getApplication<Application>(),
        highQuality = !model.isVip
    )
    // 只处理仍为当前选中项的结果
    if (result is SuccessResult) {
        // The load suspends, so the selection may have changed. A stale preview must not replace
        // the current bitmap.
        if (model.selected == item) {
            model.bitmapStatic = result.toBitmapArgbDefault().asImageBitmap()
            if (scroll) {
                model.scrollToItem(item)
            }
        }
    }
}
