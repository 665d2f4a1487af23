/*
 * Loads a drawable into the sticker and redraws center, then enables the shape's container and
 * redraws stickerPurpose.
 */
package com.ralbenex.stickers

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import unnamed.ControlledDrawable
import unnamed.LogUtils2
import unnamed.RequestFuture
import unnamed.TransformableShape

private suspend fun MakeupConfigStage(
    res: RequestBuilder<Drawable>,
    sticker: ControlledDrawable,
    center: StickerEditor,
    resolvedUrl: TransformableShape,
    stickerPurpose: StickerEditor
) {
    runCatching { RequestFuture.createFuture(res).await() }.onSuccess {
        sticker.drawable = it
        center.view.invalidate()
    }.onFailure {
        LogUtils2.e3(it)
    }
    // This runs whether the load succeeded or failed, because the runCatching chain here never
    // rethrows.
    resolvedUrl.container.enabled = true
    stickerPurpose.view.invalidate()
}
