/*
 * Runs the editor setup as one suspending step. It hooks the delegate to the fragment and content,
 * and can relaunch the Body or Eraser component during a restore. It then installs the Compose top
 * and bottom bars and posts the final binding of content to the photo view. The returned Boolean
 * is View.post's result: true when the binding runnable was queued.
 */
package com.ralbenex.newphotofix

import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import com.tencent.mmkv.MMKV
import unnamed.ImageFixContent
import unnamed.ImageFixTopController

/**
 * 绑定编辑器内容并恢复任何持久化/延迟的工具选择。
 * 在主线程上发布设置并加载内容。
 */
class RestoreAction(
    private val fragment: ImageFixFragment,
    private val content: ImageFixContent,
    private val topController: ImageFixTopController
) {
    suspend operator fun invoke(): Boolean{
        fragment.imageFixDelegate?.observeEvents(fragment)
        // The view events are observed from the content's creation (createImageFixContent).
        fragment.imageFixDelegate?.controller = content
        // A relaunch needs all of these: restoreTwo is set, the saved jump key names Body or
        // Eraser, the fragment did not come back from another component, and its arguments hold
        // restore as true.
        if (MMKV.defaultMMKV().getBoolean("restoreTwo", false)) {
            MMKV.defaultMMKV().getString(fragment.jumpToOtherComponentKey, null)?.let {
                if (it == "Body" || it == "Eraser") {
                    if (!fragment.isFromOtherComponent
                        && fragment.arguments != null
                        && fragment.arguments!!.getBoolean("restore")
                    ) {
                        fragment.isRestoring = true
                        fragment.startOtherComponent(
                            it,
                            "DefaultAction",
                            "ImageParcelableParameter",
                            true
                        )
                    }
                }

            }
        }
        // The controller gets the fragment's lifecycleScope, which is cancelled when the
        // fragment's lifecycle is destroyed.
        topController.scope = fragment.lifecycleScope
        val binding = fragment.requireBinding()
        binding.cvTopFunction.setContent { renderTopBar(fragment) }
        binding.cvBottomFunction.setContent { renderBottomBar(fragment) }
        // bindContent runs later from the view's queue, after invoke has already returned.
        return binding.cvBottomFunction.post { bindContent(fragment, content) }
    }

    @Composable
    private fun renderBottomBar(fragment: ImageFixFragment) {
        fragment.BottomFunctionContent()
    }

    @Composable
    private fun renderTopBar(fragment: ImageFixFragment) {
        fragment.TopFunctionContent()
    }

    private fun bindContent(fragment: ImageFixFragment, content: ImageFixContent) {
        val binding = fragment.requireBinding()
        binding.photoFixView.imageContent = content
        fragment.hideLoading()
        // Order: content is attached to photoFixView first, then loading is hidden, then
        // animateReset(true) runs.
        content.animateReset(true)
    }

}
