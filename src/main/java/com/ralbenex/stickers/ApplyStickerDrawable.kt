/*
 * Awaits a Glide drawable request, puts the result into the sticker and redraws the editor;
 * failures are logged.
 */
package com.ralbenex.stickers

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import unnamed.ControlledDrawable
import unnamed.LogUtils2
import unnamed.RequestFuture

private suspend fun ApplyStickerDrawable(
    res: RequestBuilder<Drawable>,
    sticker: ControlledDrawable,
    center: StickerEditor
) {
    runCatching { RequestFuture.createFuture(res).await() }.onSuccess {
        sticker.drawable = it
        // Invalidate so the editor view redraws with the new drawable.
        center.view.invalidate()
    }.onFailure {
        LogUtils2.e3(it)
    }
}
