/*
 * Renders a one-key beauty style over the current photo, lets the user undo and redo style
 * changes, and commits the chosen style as an edit. The Compose content stores its
 * GroupIntensityController in config and builds an OneKeyBeautyRenderer for it. Each rendered
 * result goes into resultBitmap and is drawn in onDraw. A skin mask is built once from the current
 * photo, cached in sourceBitmap and passed to the renderer. StyleListener pushes undo records onto
 * the OneKeyPanel in task, and confirm renders the current style, records it on
 * BeautifyOperateStack and stores the bitmap on the proxy.
 */
package com.ralbenex.bodybeautify.controller.onekey

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter
import com.ralbenex.bodybeautify.controller.skintone.ToneProcessor
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.TelsaTecDatabase
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.BodyTagController
import unnamed.BeautifyOperateStack
import unnamed.BeautyFaceTracker
import unnamed.BitmapUtils
import unnamed.FaceLandmarkDetector
import unnamed.GroupIntensityController
import unnamed.HdRenderer
import unnamed.OrgDrawProxyView
import unnamed.LogUtils2
import unnamed.MutexGuardedProcessor
import unnamed.OnStyleChangeListener
import unnamed.OneKeyBeautyRenderer
import unnamed.OneKeyPanel
import unnamed.OneKeyStyleBinder
import unnamed.StyleParameterChecker
import unnamed.OneKeyBeautify
import unnamed.rememberOneKeyBeautifyState

class NewOneKeyController constructor(
    binding: FragmentBodyBeautifyBinding, host: OrgDrawProxyView,
    beautifyConfig: BodyTagController
) : ComposeController(binding, host, beautifyConfig) {

    private val skinToneProcessor = ToneProcessor()
    /**
     * The detector is passed to createSkinMask as the Lazy itself, so it is built only when that
     * call reads it.
     */
    private val lazyEngine =
        lazy { MutexGuardedProcessor(FaceLandmarkDetector()) }
    private var task: OneKeyPanel? = null
    /**
     * Holds the mask from applySkinMaskToPhoto, not the photo; processStyle saves it with an
     * active style.
     */
    private var sourceBitmap: Bitmap? = null
    private var resultBitmap: Bitmap? = null
    private var config: GroupIntensityController? = null
    private var processor: OneKeyBeautyRenderer? = null
    private var styleListener: StyleListener? = null
    /**
     * The title also serves as the prefix of tracked events and as the name matched against stored
     * sticker class names.
     */
    override fun getTitle(): String {
        return "一键美颜"
    }

    /**
     * Before the first render result arrives, the default drawing is used; after that, the result
     * is drawn with the proxy's current matrix.
     */
    override fun onDraw(canvas: Canvas) {
        if (shouldDrawDefault()) {
            super.onDraw(canvas)
            return
        }
        resultBitmap?.apply {
            with(BitmapUtils) { this@apply.drawMatrix(canvas, proxy.getDrawMatrix()) }
        } ?: run {
            super.onDraw(canvas)
        }
    }

    @Composable
    override fun ControllerContent(index: Int) {
        val ui = rememberOneKeyBeautifyState()
        // Keyed on ui, so config is set while this content is composed and is null again once it
        // leaves composition.
        DisposableEffect(ui) {
            this@NewOneKeyController.config = ui
            onDispose {
                this@NewOneKeyController.config = null
            }
        }
        // remember(ui) makes one renderer per controller state, and both effects below restart
        // when it changes.
        val beautifier =
            remember(ui) { createProcessor(ui) }
        LaunchedEffect(beautifier) {
            // Each new result replaces resultBitmap and calls invalidate so onDraw shows it.
            beautifier.renderAndCollect { newResult: Bitmap? ->
                this@NewOneKeyController.resultBitmap =
                    newResult
                invalidate()
            }
        }
        LaunchedEffect(beautifier) {
            applySkinMaskToPhoto(beautifier)
        }
        OneKeyBeautify(
            Modifier,
            index,
            ui
        )
    }

    override fun adjustBounds(bounds: RectF) {
        super.adjustBounds(bounds)
        // With no config or no inset, the elvis returns early and bounds keep what super set.
        bounds.bottom += config?.bottomInset()?.toFloat() ?: return
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // A null config counts as no changes, so the primary item is shown unselected.
        this@NewOneKeyController.setPrimarySelected(config?.hasChanges() == true)
        super.onVisibilityChanged(visible)
    }

    override fun onSubmenuVisible(visible: Boolean) {
        this@NewOneKeyController.setPrimarySelected(config?.hasChanges() == true)
        super.onSubmenuVisible(visible)
    }

    override fun applyEnabled(enabled: Boolean) {
        // Even when enabling is requested, apply stays disabled until a style other than -1 is
        // selected.
        super.applyEnabled(enabled && hasSelectedStyle())
    }

    // Redo (the head's select button): the style undone last is put back.
    override fun onContentReady() {
        lifecycleOwner.lifecycleScope.launch {
            task?.emit(this@NewOneKeyController)
            // After a history step, settled is reset to the restored style, so the next change
            // records the right prior style.
            config?.let { styleListener?.settled = it.currentStyle() }
        }
    }

    override fun setupComposeContent() {
        super.setupComposeContent()
        // Creates the panel on first use, then calls clearAll on it each time the content is set
        // up.
        getOrCreateTask().clearAll()
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The database is read on IO, and the tutorial view is shown on Main only if a stored
            // class name equals the title.
            TelsaTecDatabase.getDatabase(rootBinding.root.context).getStickersIdDao().getAll().map { it.className }
                .apply {
                    withContext(Dispatchers.Main) {
                        if (contains(getTitle())) {
                            bindingHolder.getTutorialView()?.visibility = View.VISIBLE
                        } else {
                            bindingHolder.getTutorialView()?.visibility = View.GONE
                        }
                    }
                }
        }
    }

    // Undo (the head's next button): the style before the last change is put back.
    override fun onSecondaryAction() {
        lifecycleOwner.lifecycleScope.launch {
            task?.update(this@NewOneKeyController)
            config?.let { styleListener?.settled = it.currentStyle() }
        }
    }

    override fun onRelease() {
        this.resultBitmap = null
        this.sourceBitmap = null
        // Observers are detached before task is dropped; a later getOrCreateTask builds and
        // observes a new panel.
        task?.detachObservers(lifecycleOwner)
        task = null
        processor = null
    }

    override fun confirm() {
        val groupIntensityController = config
        var renderer = processor
        // Without a state or renderer, there is nothing to render, so the plain confirm runs.
        if (groupIntensityController == null || renderer == null) {
            super.confirm()
            return
        }

        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch {
            val style = groupIntensityController.currentStyle()
            var filterBitmap: Bitmap? = try {
                renderer.renderStyle(style)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
            if (filterBitmap == null) {
                filterBitmap = resultBitmap
            }

            if (AppFeatures.isDebugBuildCached() && filterBitmap == null) {
                // error throws IllegalStateException, so debug builds fail loudly, while release
                // builds just return without confirming.
                error("提交时滤镜结果不应为 null")
            }

            if (filterBitmap == null) {
                return@launch
            }

            val edit = withContext(Dispatchers.IO) {
                // The snapshot push runs before the edit is built, and the edit is attached to
                // whichever entry is current after that push.
                BeautifyOperateStack.getInstance().pushOperate(proxy)
                processStyle(style)
            }
            BeautifyOperateStack.getInstance().current?.operate = edit
            with(HdRenderer) { proxy.storeBitmapWithMask(filterBitmap, null) }
            super.confirm()
        }.invokeOnCompletion {
            MessageBus.INSTANCE.hideLoad()
        }

    }

    suspend fun processStyle(style: StyleParameter): OneKeyBeautifier {
        var oneKeyBeautifier: OneKeyBeautifier = OneKeyBeautifier()
        // requireNotNull is needed because a mutable property cannot be smart-cast; without an
        // active style, the edit carries no mask.
        val mask = if (sourceBitmap != null && StyleParameterChecker.isActive(style)) {
            oneKeyBeautifier.saveBitmap(requireNotNull(sourceBitmap))
        } else {
            null
        }

        val styleData = OneKeyBeautifier.StyleData(style, mask)
        oneKeyBeautifier.saveValue(styleData)
        return oneKeyBeautifier
    }

    override fun onConfirmClick(view: View) {
        config?.selectedStyle?.apply {
            // A style of -1 means no style is selected, so no event is sent.
            if (style != -1) {
                BeautyFaceTracker.recordFeatureUse("${getTitle()}${style}")
            }
        }

        // Clicks are ignored while loading or too soon after the last one; with no style selected,
        // the screen closes without confirming.
        if (!isLoading()) {
            if (!BaseActivity.isFastClick()) {
                BaseActivity.markClick()
                if (!hasSelectedStyle()) {
                    closeScreen()
                    return
                }
                super.onConfirmClick(view)
            }
        }
    }

    fun allowsSwipeBack(): Boolean = true
    fun hasSelectedStyle(): Boolean {
        val current = config ?: return false
        return current.selectedStyle.style != -1
    }

    /**
     * The renderer pulls the photo, GL helper and no-style provider through these references on
     * demand, and it is stored in processor for confirm.
     */
    internal fun createProcessor(ui: GroupIntensityController) =
        OneKeyBeautyRenderer(
            getHostContext(),
            ::loadSourceBitmap,
            ::getGlHelper,
            ::createNoStyleProvider,
            ui
        ).apply {
            ui.setStyleListener(
                StyleListener(
                    this,
                    ui.currentStyle()
                ).also { styleListener = it }
            )
            processor = this
        }

    private fun loadSourceBitmap(): Bitmap? {
        val image = proxy.getCurrentDrawable() ?: return null
        return image.bitmap
    }

    private fun createNoStyleProvider() = null

    // Reuses the GL helper cached on the host under its class name, creating and caching one if absent.
    private fun getGlHelper(): OffScreenGLSurfaceHelper {
        val host = proxy
        val key = OffScreenGLSurfaceHelper::class.java.name
        if (!host.cacheMap.contains(key)) {
            val helper = OffScreenGLSurfaceHelper()
            // If the key holds something of another type, a new uncached helper is returned on
            // each such call after the report.
            host.cacheMap.put(1, key, helper)
            return helper
        }
        val cached = host.cacheMap.get(key)
        if (cached !is OffScreenGLSurfaceHelper) {
            AppFeatures.reportException(
                RuntimeException(
                    "key{$key} 重复了！ 需要的的是 ${OffScreenGLSurfaceHelper::class.java.canonicalName} ,发现的是 $cached"
                )
            )
            return OffScreenGLSurfaceHelper()
        }
        return cached
    }

    fun getConfig(): GroupIntensityController? = config

    fun getOrCreateTask(): OneKeyPanel {
        // State observation is set up once for each created panel, not on every call.
        return task ?: OneKeyPanel().also {
            task = it
            observeStateChanges(it.getEnabledState(), it.getVisibleState())
        }
    }

    internal suspend fun applySkinMaskToPhoto(beautifier: OneKeyBeautyRenderer) {
        val src = sourceBitmap
        // Once a mask is cached, it is reused and the renderer just receives it again, with no new
        // detection.
        if (src != null) {
            beautifier.updateRenderedBitmap(src)
            return
        }
        val source = proxy.getCurrentDrawable()?.let { it.bitmap } ?: return
        var started = false
        try {
            // The callback may never run; started records whether it did, so the loader is hidden
            // only if it was shown.
            val mask = skinToneProcessor.createSkinMask(getHostContext(), source, false, lazyEngine) {
                started = true
                MessageBus.INSTANCE.showLoad(null, true)
            }
            // Applies the current log settings for this message and restores the previous ones afterwards.
            val logSettings = LogUtils2.settings
            val offset = logSettings.methodOffset
            val count = logSettings.methodCount
            if (logSettings.isEnabled) {
                val previousOffset: Int
                val previousCount: Int
                synchronized(logSettings) {
                    previousOffset = logSettings.methodOffset
                    previousCount = logSettings.methodCount
                }
                logSettings.methodOffset = offset
                logSettings.methodCount = count
                try {
                    LogUtils2.debug("prepareSkinMask: mask=${mask?.width}x${mask?.height}")
                } finally {
                    synchronized(logSettings) {
                        // The old values are put back only if no other caller changed the settings
                        // in the meantime.
                        if (logSettings.methodOffset == offset && logSettings.methodCount == count) {
                            logSettings.methodOffset = previousOffset
                            logSettings.methodCount = previousCount
                        }
                    }
                }
            }
            mask?.let {
                sourceBitmap = it
                beautifier.updateRenderedBitmap(it)
            }
        } catch (e: Exception) {
            // Cancellation passes through; other failures are logged, leaving sourceBitmap null so
            // a later call retries.
            if (e is CancellationException) throw e
            LogUtils2.error("prepareSkinMask failed", e)
        } finally {
            if (started) {
                MessageBus.INSTANCE.hideLoad()
            }
        }
    }

    /**
     * [settled] is the style as the last settled change (or undo/redo) left it. A history record
     * holds the style before its change: OneKeyStyleBinder swaps it with the current one, so undo
     * puts it back and redo swaps again.
     */
    internal inner class StyleListener(val processor: OneKeyBeautyRenderer, var settled: StyleParameter) : OnStyleChangeListener {
        override fun onReset() {
            processor.disposeResultFlow()
        }

        override fun onStyleChanged(style: StyleParameter) {
            // The binder must capture settled before it is overwritten: with settled A and a
            // change to B, the record holds A and settled becomes B, so undo brings back A.
            val binder = OneKeyStyleBinder(settled)
            settled = style
            task?.pushUndo(binder)
        }
    }
}
