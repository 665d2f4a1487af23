package com.telsatec.aiextension

import coil3.request.SuccessResult
import coil3.request.ImageResult
import android.app.Application
import androidx.compose.ui.graphics.asImageBitmap
import unnamed.ExtensionProportionResult
import unnamed.toBitmapArgb

suspend fun loadResultBitmap(model: AiExtensionViewModel, item: ExtensionProportionResult, scroll: Boolean) {
    // The watermark is requested only for non-VIP users. A failed load leaves the bitmap state
    // unchanged.
    val result = item.loadPreview(
        context = model.getApplication<Application>(),
        watermarkEnabled = !model.isVip()
    )
    // 只处理仍为当前选中项的结果
    if (result is SuccessResult) {
        // The load suspends, so the selection may have changed. A stale preview must not replace
        // the current bitmap.
        if (model.getSelected() == item) {
            model.setBitmapState(result.toBitmapArgb().asImageBitmap())
            if (scroll) {
                model.scrollToItemInGrid(item)
            }
        }
    }
}
