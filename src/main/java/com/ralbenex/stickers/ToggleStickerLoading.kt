/*
 * Awaits a Glide drawable for the sticker and redraws stickerPurpose, then flips the container's
 * mirrored flag and redraws center once the load has finished or failed.
 */
package com.ralbenex.stickers

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import kotlin.coroutines.cancellation.CancellationException
import unnamed.ControlledDrawable
import unnamed.LogUtils2
import unnamed.RequestFuture
import unnamed.TransformableShape

private suspend fun ToggleStickerLoading(
    res: RequestBuilder<Drawable>,
    sticker: ControlledDrawable,
    stickerPurpose: StickerEditor,
    resolvedUrl: TransformableShape,
    center: StickerEditor
) {
    runCatching { RequestFuture.createFuture(res).await() }.onSuccess {
        sticker.drawable = it
        stickerPurpose.view.invalidate()
    }.onFailure {
        // Cancellation is rethrown so the coroutine stops here, with no log entry and no mirror
        // toggle.
        if (it is CancellationException) throw it
        LogUtils2.e3(it)
    }
    // Each completed call inverts the flag, so two completed calls restore the original value.
    resolvedUrl.container.mirrored = !resolvedUrl.container.mirrored
    center.view.invalidate()
}
