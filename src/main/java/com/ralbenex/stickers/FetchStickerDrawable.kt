/*
 * Awaits a Glide drawable request; on success it becomes the sticker's drawable and the editor
 * view is invalidated, and on any failure the throwable is logged.
 */
package com.ralbenex.stickers

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import unnamed.ControlledDrawable
import unnamed.LogUtils2
import unnamed.RequestFuture

private suspend fun FetchStickerDrawable(
    res: RequestBuilder<Drawable>,
    sticker: ControlledDrawable,
    center: StickerEditor
) {
    runCatching { RequestFuture.createFuture(res).await() }.onSuccess {
        sticker.drawable = it
        center.view.invalidate()
    }.onFailure {
        // The sticker keeps its old drawable.
        LogUtils2.e3(it)
    }
}
