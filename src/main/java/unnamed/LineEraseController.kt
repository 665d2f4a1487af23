/*
 * Runs line-erase mode: it builds and caches one LineEraseTool, shows that tool's Compose UI, and
 * on save writes the drawn lines into the image before the parent save flow runs. The Compose
 * content starts the tool's sync once and runs applyErase behind a loading overlay. The confirm
 * button follows whether the active tool has lines. On submit, the erase is applied to a copy of
 * the preview drawable and, in HD mode, also to the loaded HD image, which gives a cache bean with
 * one or two keys.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.lifecycleScope

import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.compose.ComposeController
import com.ralbenex.photoeraser.controller.lineerase.LineEraseUI
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager

import kotlinx.coroutines.launch

/**
 * 擦除模式主控制器
 */
class LineEraseController(
    controller: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    view: OrgDrawProxyView
) : ComposeController(controller, binding, view) {

    // 缓存的线条擦除工具实例
    private var lineEraseTool: LineEraseTool? = null

    init {
        setupController()
        setBrushAlpha(0.2f)
        setBrushPreviewEnabled(false)
    }

    override fun getTitle() = "线条擦除"

    override fun isPointerInputEnabled() = true

    /**
     * One tool is reused across calls until onViewDestroyed clears the cache.
     */
    override fun createSession(): LineEraseTool =
        lineEraseTool ?: LineEraseTool(LineEraseLayer2(getDrawProxyView())).also { lineEraseTool = it }

    fun getActiveTool(): LineEraseTool? = getCurrentSession() as? LineEraseTool

    // 确认按钮状态始终以当前是否有编辑为准，忽略传入值
    override fun setConfirmEnabled(enabled: Boolean) {
        // The argument is ignored; the button always follows whether the tool has lines drawn.
        super.setConfirmEnabled(getActiveTool()?.hasContent() == true)
    }

    @Composable
    override fun ControllerContent(i: Int) {
        WithNoRippleIndication {
            val scope = rememberCoroutineScope()
            // remember keeps the same tool across recompositions; createSession would return the
            // cached tool anyway until onViewDestroyed clears it.
            val lineEraseState = remember {
                createSession()
            }
            // Keyed on the remembered scope, which stays stable, so sync starts once while this
            // content stays in composition.
            LaunchedEffect(scope) {
                lineEraseState.startSync(scope)
            }
            val status = lineEraseState.interactionSource()
            val enableConfirm = lineEraseState.canConfirm()
            LineEraseUI(i, status, enableConfirm) {
                MessageBus.INSTANCE.showLoad(null, true)
                scope.launch {
                    lineEraseState.applyErase()
                }.invokeOnCompletion {
                    MessageBus.INSTANCE.hideLoad()
                }
            }
        }
    }

    // ── View 生命周期 ─────────────────────────────────────────────────────────

    override fun onViewCreated() {
        super.onViewCreated()
        // Set again after the parent's setup, so 0.2f is the last alpha applied when the view is
        // created.
        setBrushAlpha(0.2f)
    }

    // ── 工具销毁 ─────────────────────────────────────────────────────────────

    override fun onViewDestroyed() {
        // The next createSession then builds a new tool and layer for the new view.
        lineEraseTool = null
    }

    // ── 事件 ──────────────────────────────────────────────────────────────────

    /**
     * 保存时先把绘制的线条“冲洗”到底图成图像栈，再交给外层统一的保存流程。
     * 只有绘制了线条才需要冲洗；无绘制直接走原保存逻辑。
     */
    override fun submit() {
        val lineErase = getActiveTool()
        val drawable = getDrawProxyView().getCurrentDrawable()
        if (lineErase == null || drawable == null) {
            super.submit()
            return
        }
        // 处于涂抹状态且需要提示时弹出引导提示，本次确认不执行
        if (lineErase.isSmearing() && TipPreferences.consumeSmearTip(getType())) {
            MessageBus.INSTANCE.postToastRes(
                R.string.line_erase_smear_tip,
                2000,
                PhotoEraserActivity::class.java
            )
            return
        }
        // 无线条 → 复用父类确认流程。
        if (!lineErase.hasContent()) {
            super.submit()
            return
        }
        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch {
            ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) { hdSource ->
                val result = lineErase.applyTo(drawable.copy()) ?: return@loadAndSaveHdAsync null
                val name = CacheBitmapResolver.getCacheKey(result) ?: return@loadAndSaveHdAsync null
                // 非高清模式：直接使用预览图的擦除结果
                if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                    getDrawProxyView().setDrawable(result)
                    return@loadAndSaveHdAsync DrawRenderStack.CacheBean(name)
                }

                // 高清模式：对高清图同样执行擦除并缓存
                val hdImage = hdSource.loadHdImage() ?: return@loadAndSaveHdAsync null
                val rst = lineErase.applyTo(hdImage) ?: return@loadAndSaveHdAsync null
                val hdPath = CacheBitmapResolver.getCacheKey(rst) ?: return@loadAndSaveHdAsync null
                ImageCacheManager.getInstance().putPreview(hdPath, rst)

                getDrawProxyView().setDrawable(result)
                // The bean holds the HD key first, then the preview key.
                DrawRenderStack.CacheBean(hdPath, name)
            }
            // Runs in the same coroutine, so the parent save starts only after loadAndSaveHdAsync
            // returns.
            super.submit()
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }
    }

}
