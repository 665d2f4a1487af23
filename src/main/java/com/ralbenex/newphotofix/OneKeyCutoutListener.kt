/*
 * Handles the reply from another component. It clears the stored jump key, reads the returned
 * image from the response map and logs the response. For successful one-key cutout results it also
 * reports a route event. It then picks a provider by the image's type and passes finishAndRefresh
 * to fragment.loadBitmapAsync. finishAndRefresh invalidates content and hides the loading
 * indicator.
 */
package com.ralbenex.newphotofix

import android.graphics.Bitmap
import android.net.Uri
import com.ralbenex.commont.source.ImageSource
import com.tencent.mmkv.MMKV
import unnamed.LogUtils2
import unnamed.ImageFixContent
import unnamed.ReportEvent
import unnamed.ResultCallback2
import unnamed.Response2
import unnamed.Router
import unnamed.report
import unnamed.reportException

/**
 * 处理跳转到其他组件后返回的结果：
 * 清除保存的跳转记录、输出日志，并将返回的图像载入内容。
 */
class OneKeyCutoutListener(private val fragment: ImageFixFragment, private val source: String?,
    private val content: ImageFixContent) : ResultCallback2 {

    override fun onResultReceived(pluginUtil: Router, response: Response2) {
        // The key is removed first, before any parsing, so the saved jump record is cleared even
        // when the response is unusable.
        MMKV.defaultMMKV().remove(fragment.jumpToOtherComponentKey)
        // 各分支结束时共用的收尾动作。
        val finishAndRefresh = {
            content.invalidate()
            fragment.hideLoading()
        }
        val img = try {
            // A failing lookup is reported and treated as no image, which ends in the else branch
            // below.
            response.map?.get("ROUTING_NULL_KEY")
        } catch (e: Exception) {
            reportException(e)
            null
        }
        // 临时应用当前日志配置输出结果，完成后若配置未被他处修改则恢复原值。
        val offset = LogUtils2.config.offset
        val depth = LogUtils2.config.depth
        if (LogUtils2.config.isEnabled) {
            val (previousOffset, previousDepth) = synchronized(LogUtils2.config) {
                LogUtils2.config.offset to LogUtils2.config.depth
            }
            LogUtils2.config.offset = offset
            LogUtils2.config.depth = depth
            try {
                LogUtils2.log("jumpToOtherComponent", "onResult: $response", img)
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.offset == offset && LogUtils2.config.depth == depth) {
                        LogUtils2.config.offset = previousOffset
                        LogUtils2.config.depth = previousDepth
                    }
                }
            }
        }
        // All three conditions must hold; for example, a successful Uri result from any other
        // source is still loaded but not reported.
        if (response.success && img != null && source == "OneKeyCutout") {
            // Inside the report, id and route pass through unchanged, and the name is relabelled
            // as 一键抠图(name).
            report(ReportEvent.ROUTE_RESULT) { id, route, name ->
                Triple(id, route, "一键抠图($name)")
            }

        }
        // ImageSource, Uri and Bitmap results hand finishAndRefresh to loadBitmapAsync; any
        // other result, including null, finishes at once.
        when (img) {
            is ImageSource -> {
                fragment.loadBitmapAsync(content, fragment.sourceProvider(img), finishAndRefresh)
            }

            is Uri -> {
                fragment.loadBitmapAsync(content, fragment.sourceProvider(ImageSource.wrap(img)), finishAndRefresh)
            }

            is Bitmap -> {
                fragment.loadBitmapAsync(content, fragment.bitmapProvider(img), finishAndRefresh)
            }

            else -> {
                finishAndRefresh()
            }
        }
    }
}
