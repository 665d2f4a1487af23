/*
 * Awaits a Glide request through a future. On success it stores the result, which may be null, in
 * the item and redraws the editor's view. A failure is only logged. In either case the Result goes
 * to setOnCompletion last, after any redraw.
 */
package com.ralbenex.stickers

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import kotlin.jvm.internal.Ref
import unnamed.ControlledDrawable
import unnamed.LogUtils2
import unnamed.RequestFuture

suspend inline fun loadStickerDrawable(
    setOnCompletion: (Result<Drawable?>) -> Unit,
    requestRef: Ref.ObjectRef<RequestBuilder<Drawable>>,
    drawable: ControlledDrawable,
    v: StickerEditor
) {
    // 使用Kotlin的runCatching函数把createFuture().await()的结果包装到一个Result对象中
    val r = runCatching {
        // 创建一个future
        val fu = RequestFuture.createFuture(requestRef.element)
        // 异步等待future的结果
        fu.await()
    }
    // 判断结果是否成功
    if (r.isSuccess) {
        // 设置drawable的drawable属性为成功的结果
        drawable.drawable = r.getOrNull()
        // 刷新v的视图
        v.view.invalidate()
    }
    // 记录失败的异常，如果有的话
    r.exceptionOrNull()?.let { LogUtils2.logError(it) }
    // 执行闭包回调
    setOnCompletion(r)
}
