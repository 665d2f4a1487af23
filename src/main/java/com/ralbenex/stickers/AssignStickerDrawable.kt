/*
 * Awaits a Glide drawable request, stores the result as unifiedLoadEvent's drawable and redraws
 * itemView's view; anything thrown is logged instead of propagating.
 */
package com.ralbenex.stickers

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import unnamed.ControlledDrawable
import unnamed.LogUtils2
import unnamed.RequestFuture

private suspend fun AssignStickerDrawable(
    autoHint: RequestBuilder<Drawable>,
    unifiedLoadEvent: ControlledDrawable,
    itemView: StickerEditor
) {
    runCatching {
        RequestFuture
            .createFuture(autoHint)
            .await()
    }.onSuccess {
        unifiedLoadEvent.drawable = it
        itemView.view.invalidate()
    }.onFailure {
        // On failure the previous drawable is left in place.
        LogUtils2.e3(it)
    }
}
