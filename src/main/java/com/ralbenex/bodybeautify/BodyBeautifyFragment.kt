/*
 * Hosts the body-editing screen: it reads an image reference from its arguments, decodes it off
 * the main thread, gives the bitmap to a PreviewDrawRender and installs that renderer as the proxy
 * of the binding's proxy view. It then either restores a saved task or opens the function named in
 * the arguments. Tool controllers from BodyBeautifyAdapter fill the controller list, and selecting
 * one replaces the proxy view's proxy. Undo, redo and reset move records through the shared
 * BeautifyOperateStack singleton and reapply them to the same renderer inside launchJob, which
 * shows and hides loading. Saving either sends a result through Router when a navigator key
 * exists, or opens ExportImageFragment with request code 100, and returning from it reactivates
 * the paused controller.
 */
package com.ralbenex.bodybeautify

import coil3.fetch.FetchResult
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.unit.IntSize
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.stack.OperateExtraData
import com.ralbenex.bodybeautify.stack.OperateParcelableTask
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.adapter.navigation.NavigationDataHelper
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.activity.ContainerActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.fragment.export.ExportImageFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ViewTreeUtils
import unnamed.AdaptiveUiListener
import unnamed.ExitHelper
import unnamed.BodyTagController
import unnamed.BeautifyOperateStack
import unnamed.BeautyFaceTracker
import unnamed.BitmapCache
import unnamed.BodyBeautifyAdapter
import unnamed.DensityUtils
import unnamed.EdgeBarDrawable
import unnamed.ExportRequestUtils
import unnamed.BarsGestureHelper
import unnamed.BaseBeautifyFragment
import unnamed.Haptics
import unnamed.HdRenderer
import unnamed.KeyedStore
import unnamed.Logger3
import unnamed.Navigator2
import unnamed.OrgDrawProxyView
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import unnamed.ImageExportOwner
import unnamed.ProxyHost
import unnamed.Response2
import unnamed.Router
import unnamed.TimeoutConfig
import unnamed.ToastUtils
import unnamed.UnrecyclableBitmap
import unnamed.ViewCallbacks
import unnamed.report

/**
 * Acts as the list's item listener and a view callback owner, and supplies fetch results for image
 * export through getFetchResult.
 */
class BodyBeautifyFragment : BaseViewDataBindingFragment<FragmentBodyBeautifyBinding>(),
    NavigationDataHelper.NavigationItemListener<BodyTagController>, ViewCallbacks, ImageExportOwner {
    /**
     * Built in initData only after drawRender exists, because the adapter receives the renderer
     * and functionOrder.
     */
    private lateinit var controllerFactory: BodyBeautifyAdapter
    /**
     * Created in initData. onDestroyView and onFragmentResult check isInitialized first, and the
     * other methods assume it already exists.
     */
    private lateinit var drawRender: OrgDrawProxyView
    /**
     * Assigned inside the initData coroutine just before decoding, so it stays uninitialized until
     * that coroutine runs; save checks isInitialized before reading it.
     */
    private lateinit var srcSource: ImageSource
    /**
     * Taken from the path argument whether it is a Uri or an ImageSource, and later passed into
     * createOperateTask.
     */
    private var imageUri: Uri? = null

    /**
     * Read from the FUNCTION_ORDER argument in onContentCreated, with 0 as the default.
     */
    private var functionOrder: Int = 0
    /**
     * Set by save to the controller it paused, so that onFragmentResult can resume the same
     * controller after export.
     */
    private var currentController: BodyTagController? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_body_beautify
    }

    fun exitPage() {
        requireActivity().finish()
    }

    /**
     * Chooses a result in order. The preview is used if it covers the requested size: a request of
     * 800x600 against a 1080x1440 preview returns the preview. Otherwise, when the stack's
     * checkEffective is true, the source URI is used. In the remaining case a high-definition
     * render is used.
     */
    override suspend fun getFetchResult(size: IntSize): FetchResult? {
        val preview: Bitmap? = drawRender.getCurrentDrawable()?.let { with(HdRenderer) { it.toBitmap() } }

        if (preview != null && size.width <= preview.width && size.height <= preview.height) {
            Logger3.log("test_", "getFetchResult 返回预览结果", preview)
            return toImageResult(preview, resources)
        }

        // In this branch the original image is resolved from the source URI, and the preview is
        // used only when resolving gives nothing.
        if (BeautifyOperateStack.getInstance().checkEffective()) {
            val uri = srcSource.uri
            Logger3.log("test_", "getFetchResult 返回原图结果", uri)
            if (uri != null) {
                resolveUri(uri, requireContext())?.let { return it }
            }
            if (preview != null) {
                return toImageResult(preview, resources)
            }
            return toImageResult(requireNotNull(preview), resources)
        } else {
            // Renders a high-definition bitmap from the renderer and the source image.
            val bitmap = HdRenderer.renderBitmap(drawRender, srcSource)

            // If the high-definition render is no larger than the preview in both dimensions, the
            // preview is returned instead: a 720x960 render against a 1080x1440 preview gives the
            // preview.
            if (preview != null && bitmap != null && bitmap.width <= preview.width && bitmap.height <= preview.height) {
                Logger3.log("test_", "getFetchResult 结果太小返回预览结果", preview)
                return toImageResult(preview, resources)
            }
            Logger3.log("test_", "getFetchResult 返回高清结果", bitmap)
            return bitmap?.let { toImageResult(it, resources) }
                ?: toImageResult(requireNotNull(preview), resources)
        }
    }

    /**
     * Builds extra data only when functionOrder is 1. The default of 0, or any other value, gives
     * null.
     */
    fun createOperateExtraData(): OperateExtraData? {
        if (functionOrder != 1) return null
        return OperateExtraData.Builder().putInt("FUNCTION_ORDER", functionOrder).build()
    }

    /**
     * While a finger is down the renderer stays in proxy mode, and up or cancel switches it back.
     * Returning true keeps this view receiving the rest of the gesture.
     */
    fun onProxyTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Vibration only happens while the head's touch image is selected.
                if (requireBinding().headBinding.touchImage.isSelected) {
                    Haptics.vibrate(100L)
                }

                BeautyFaceTracker.trackTouch()

                drawRender.enableProxyMode()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                drawRender.disableProxyMode()
            }
        }
        return true
    }

    override fun onContentCreated(binding: FragmentBodyBeautifyBinding) {
        // Read here, before initData runs, because initData passes functionOrder to
        // BodyBeautifyAdapter.
        functionOrder = getIntArgument(arguments, "FUNCTION_ORDER", 0)
        val edgeBar = EdgeBarDrawable()

        // The edge bar is drawn over the content as the root's foreground, and its bottom height
        // follows the system-bar inset in applyWindowInsets.
        binding.root.foreground = edgeBar

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, compat ->
            applyWindowInsets(binding, edgeBar, v, compat)
        }

        // Mode 1 makes the bottom container fill its parent, and any other mode wraps its content.
        // Only an existing layoutParams object is changed.
        ViewTreeUtils.findOwner(binding.root)?.addValueListener(object : AdaptiveUiListener {
            override fun onAdaptiveUiValuesChanged(mode: Int) {
                binding.bottomContainer.layoutParams?.let {
                    it.height = if (mode == 1) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {

        showLoading()

        //如果有navigator 就换成确定定
        if (Navigator2.getNavigatorKey(requireActivity()) != null) {
            requireBinding().headBinding.cardBottomImage.setImageResource(com.ralbenex.commont.R.drawable.ic_photo_submit)
        }

        // The path argument may be a Uri or an ImageSource. Any other Parcelable leaves imageUri
        // null but still counts as a path.
        val path = arguments?.let { BundleCompat.getParcelable(it, PARAM_PATH, Parcelable::class.java) }
            .also {

                when (it) {
                    is Uri -> {
                        this.imageUri = it
                    }

                    is ImageSource -> {
                        this.imageUri = it.uri
                    }
                }
            }


        // Without a path the host activity finishes and nothing else is set up, so the lateinit
        // fields stay unset.
        if (path == null) {
            finishHost()
            return
        }


        requireBinding().apply {
            fragment = this@BodyBeautifyFragment
            lifecycleOwner = viewLifecycleOwner
        }

        // Falls back to AppUtils.getApp() when the activity's application context is not an
        // Application.
        val application = requireActivity().applicationContext as? Application ?: AppUtils.getApp()
        drawRender = PreviewDrawRender(application)

        // The proxy-change listener, which toggles renderer touch, is only registered when canExit
        // is true.
        if (canExit()) {
            requireBinding().proxyView.setOnProxyChangeListener { old, new ->
                onProxyChanged(old, new)
            }
        }

        controllerFactory = BodyBeautifyAdapter(requireBinding(), drawRender, functionOrder)

        initControllers()

        Logger3.log("test_", "initAdapter", path, TimeoutConfig.INSTANCE.adaptiveDelay)


        // The steps below need the decoded bitmap, so they run in order inside this coroutine.
        // startGesture below runs right away, without waiting for it.
        lifecycleScope.launch {

            val source = ImageSource.wrap(path).also {
                this@BodyBeautifyFragment.srcSource = it
            }

            // Decoding runs off the main thread and is capped at TimeoutConfig.INSTANCE.adaptiveDelay. The
            // rest of this coroutine resumes on the lifecycle scope's main dispatcher.
            val bitmap =
                withContext(Dispatchers.IO) { source.decode(TimeoutConfig.INSTANCE.adaptiveDelay) }
            Logger3.log("test_", "bitmap", bitmap, source)

            // A failed or timed-out decode finishes the host, so the editor never shows an empty
            // canvas.
            if (bitmap == null) {
                finishHost()
                return@launch
            }

            // 获取源图大小
            drawRender.cacheMap.put(1, HdRenderer.KEY_PREVIEW_SIZE, Size(bitmap.width, bitmap.height))

            // Gives the renderer the source so that later high-definition renders and fetch
            // results can reach the original image.
            with(HdRenderer) { drawRender.setSource(srcSource) }

            // 设置源图信息到绘制层
            drawRender.setPendingDrawable(UnrecyclableBitmap(bitmap))
            // 设置绘制层的内容
            drawRender.setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true))


            // Both bars must be laid out before their edges are read. Otherwise bottom and top
            // would still be zero.
            DensityUtils.awaitLayout(requireBinding().headBinding.root)
            DensityUtils.awaitLayout(requireBinding().bottomContainer)

            // The visible area starts below the head and ends above the bottom container. For
            // example, a root 2000 tall with the container's top at 1700 leaves a bottom margin of
            // 300.
            requireBinding().proxyView.setVisibleBounds(
                requireBinding().headBinding.root.bottom,
                requireBinding().root.height - requireBinding().bottomContainer.top
            )

            // The renderer becomes the proxy only after the visible bounds are set.
            requireBinding().proxyView.proxy = drawRender

            // A restore request replays a stored task. Otherwise the function named by
            // FUNCTION_TYPE, if any, is opened.
            if (arguments?.getBoolean(KEY_RESTORE) == true) {
                restoreFromTask()
            } else {
                applyFunctionFromArguments()
            }

            hideLoading()

        }

        startGesture()

    }

    /**
     * A child click selects the config directly, without the running-controller check that
     * onItemClick applies.
     */
    override fun onItemChildClick(view: View, item: BodyTagController) {
        selectConfig(item)
    }

    /**
     * The current proxy gets first chance to handle back when it is a ComposeController. If it
     * does not handle it, the page finishes at once while the touch image is not selected, and
     * asks for confirmation otherwise. Returns true on every path.
     */
    override fun onBackPressedSupport(): Boolean {
        BeautyFaceTracker.trackBack()
        val controller = requireBinding().proxyView.proxy as? ComposeController
        Logger3.log("test_", controller)
        val handled = controller?.onBackPressed() ?: false
        Logger3.log("test_", handled)
        if (!handled) {
            val binding = getBindingOrNull()
            if (binding != null && !binding.headBinding.touchImage.isSelected) {
                requireActivity().finish()
                return true
            }
            exitConfirmDialog.show()
        }
        return true
    }

    /** The head's card (the page's close button): leaves the page as the back key does. */
    fun onCardClick() {
        onBackPressedSupport()
    }

    /**
     * Ignored unless the button is selected and the click is not a fast repeat. The top undo
     * record is moved to the redo stack, the stack state is refreshed, and the record is loaded
     * back into the renderer.
     */
    fun undo(view: View) {
        if (!view.isSelected) return
        if (BaseActivity.isFastClick()) return

        Haptics.vibrate(100L)

        BeautyFaceTracker.trackUndo()

        launchJob {
            try {
                val stack = BeautifyOperateStack.getInstance()
                // An empty undo stack or a failure while moving the record yields null, which ends
                // the job without touching the renderer.
                val record = if (stack.undoStack.isNotEmpty()) {
                    try {
                        val last = stack.undoStack.removeLast()
                        stack.redoStack.add(last)
                        stack.refreshState()
                        last
                    } catch (e1: Exception) {
                        null
                    }
                } else {
                    null
                }
                val operation = record as KeyedStore<OrgDrawProxyView>? ?: return@launchJob

                // Loading happens inside launchJob, so loading stays visible until the job
                // completes and any exception is reported rather than thrown.
                operation.load(drawRender)

                getBindingOrNull()?.proxyView?.invalidate()
            } catch (e1: Exception) {
                e1.report()
            }
        }

    }

    /**
     * Mirrors undo: the top redo record moves back to the undo stack and is applied with put
     * instead of load.
     */
    fun redo(view: View) {
        if (!view.isSelected) return
        if (BaseActivity.isFastClick()) return

        Haptics.vibrate(100L)
        BeautyFaceTracker.trackRedo()

        launchJob {
            try {
                val stack = BeautifyOperateStack.getInstance()
                val record = if (stack.redoStack.isNotEmpty()) {
                    try {
                        val last = stack.redoStack.removeLast()
                        stack.undoStack.add(last)
                        stack.refreshState()
                        last
                    } catch (e1: Exception) {
                        null
                    }
                } else {
                    null
                }
                // A null record ends the job and leaves the renderer unchanged.
                val operation = record as KeyedStore<OrgDrawProxyView>? ?: return@launchJob

                operation.put(drawRender)

                getBindingOrNull()?.proxyView?.invalidate()
            } catch (e1: Exception) {
                e1.report()
            }
        }
    }

    /**
     * Asks for confirmation before clearing all edits. The confirm action is set again on the same
     * lazily built dialog on each call.
     */
    fun reset(view: View) {
        if (!view.isSelected) return
        if (BaseActivity.isFastClick()) return

        Haptics.vibrate(100L)
        BeautyFaceTracker.reset()

        discardConfirmDialog.withOnConfirm {
            onUnlockConfirmed()
        }.show()
    }

    /**
     * Has two paths. With a navigator key, the result is sent back and the page exits. Without
     * one, the preview is exported through ExportImageFragment.
     */
    fun save(view: View) {
        if (BaseActivity.isFastClick()) return

        BeautyFaceTracker.trackSave()

        val navigatorKey = Navigator2.getNavigatorKey(requireActivity())
        if (navigatorKey != null) {

            // When the stack's checkEffective is true, the code -8 is sent and the page exits
            // without rendering anything.
            if (BeautifyOperateStack.getInstance().checkEffective()) {
                val response = Response2.ofCode(-8)
                Router.sendResult(navigatorKey, response)
                exitPage()
                return
            }

            showLoading()

            // Renders the high-definition bitmap. If rendering gives null, the code 1 is sent
            // instead of a success response.
            lifecycleScope.launch {
                val bitmap2 = HdRenderer.renderBitmap(drawRender, srcSource)
                val response = if (bitmap2 != null) Response2.success(bitmap2) else Response2.ofCode(1)
                Router.sendResult(navigatorKey, response)
                exitPage()
            }

            return
        }

        // Prefers the list's current item if it is active, and otherwise the first active
        // controller in the list. The result is kept in currentController for resuming after
        // export.
        val activeConfig = getBindingOrNull()?.controllerList?.dataHelper?.let { dataHelper ->
            (dataHelper.currentItem as? BodyTagController)?.takeIf { it.isActive() }
                ?: dataHelper.dataList.asSequence()
                    .filterIsInstance<BodyTagController>()
                    .firstOrNull { it.isActive() }
        }
            .also {
                this.currentController = it
            }

        // The active controller is paused while the export runs and resumed in onFragmentResult.
        activeConfig?.pause()

        showLoading(false)

        viewLifecycleOwner.lifecycleScope.launch {
            val source = if (::srcSource.isInitialized) srcSource else null
            val bitmap = drawRender.getCurrentDrawable()?.let { with(HdRenderer) { it.toBitmap() } }

            // Without a preview bitmap the save stops, a toast appears and the paused controller
            // is reactivated. The completion handler still hides loading.
            if (bitmap == null) {
                ToastUtils.show(requireActivity(), "save Error", Toast.LENGTH_SHORT)
                activeConfig?.let { controller ->
                    controller.setActive(true)
                    controller.resume()
                }
                return@launch
            }

            // Falls back to IntSize.Zero when the source is not initialized or its high-definition
            // size cannot be measured.
            val hdSize = HdRenderer.measureHdSize(source) ?: IntSize.Zero

            // Logs the sizes with the log config's stack depth and offset pinned. Afterwards the
            // values read under the lock are put back only if no other code changed them in the
            // meantime.
            val logConfig = Logger3.config()
            val depth = logConfig.stackDepth()
            val offset = logConfig.stackOffset()
            if (logConfig.isEnabled()) {
                val (savedDepth, savedOffset) = synchronized(logConfig) {
                    logConfig.stackDepth() to logConfig.stackOffset()
                }
                logConfig.setStackDepth(depth)
                logConfig.setStackOffset(offset)
                try {
                    Logger3.log("save", "hdSize", hdSize, bitmap.width, bitmap.height)
                } finally {
                    synchronized(logConfig) {
                        if (logConfig.stackDepth() == depth && logConfig.stackOffset() == offset) {
                            logConfig.setStackDepth(savedDepth)
                            logConfig.setStackOffset(savedOffset)
                        }
                    }
                }
            }

            val request = ExportRequestUtils.createImageExportRequest(
                view.context, "Body", bitmap,
                hdSize, source, null, true, false, false
            )

            // Request code 100 is the one onFragmentResult handles when the export screen returns.
            this@BodyBeautifyFragment.startForResult(ExportImageFragment.newInstance(request), 100)
        }.invokeOnCompletion {
            // Runs however the coroutine ends, including cancellation, so loading is always
            // hidden.
            onExportJobCompleted(this, it)
        }
    }

    /**
     * Only request code 100 is handled. The renderer's touch handling is reset and the controller
     * paused by save becomes active again.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                // 从结果导出界面返回，重置为可以继续编辑的基本状态
                if (::drawRender.isInitialized) {
                    drawRender.resetTouchHandler()
                    currentController?.let { controller ->
                        controller.setActive(true)
                        controller.resume()
                    }
                }
            }

        }
    }

    /**
     * Clears the shared operate stack so the next editing page starts empty. The code -8 is sent
     * whenever a navigator key is present.
     */
    override fun onDestroy() {
        BeautifyOperateStack.getInstance().clear()
        val navigatorKey = Navigator2.getNavigatorKey(requireActivity())
        if (navigatorKey != null) {
            Router.sendResult(navigatorKey, Response2.ofCode(-8))
        }
        super.onDestroy()
    }

    /**
     * Gestures are detached before the view is torn down, and the renderer is closed after it.
     * Close failures are reported, not thrown.
     */
    override fun onDestroyView() {
        stopGesture()
        super<BaseViewDataBindingFragment>.onDestroyView()
        try {
            if (::drawRender.isInitialized) {
                drawRender.close()
            }
        } catch (e1: Exception) {
            e1.report()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // Positions that do not hold a BodyTagController are ignored.
        val item = adapter.getItemOrNull(position) as? BodyTagController ?: return

        val photoView = requireBinding().proxyView.proxy as? ComposeController
        // A click only switches configs when no controller is active. Otherwise it is
        // logged and dropped.
        if (photoView == null) {
            selectConfig(item)
        } else {
            // Uses the same pinned stack depth and offset logging as save.
            val logConfig = Logger3.config()
            val depth = logConfig.stackDepth()
            val offset = logConfig.stackOffset()
            if (logConfig.isEnabled()) {
                val (savedDepth, savedOffset) = synchronized(logConfig) {
                    logConfig.stackDepth() to logConfig.stackOffset()
                }
                logConfig.setStackDepth(depth)
                logConfig.setStackOffset(offset)
                try {
                    Logger3.logLine(
                        "test_",
                        "onItemClick already controller (${photoView.getTitle()}) is running, ignore click (${item.title()})"
                    )
                } finally {
                    synchronized(logConfig) {
                        if (logConfig.stackDepth() == depth && logConfig.stackOffset() == offset) {
                            logConfig.setStackDepth(savedDepth)
                            logConfig.setStackOffset(savedOffset)
                        }
                    }
                }
                return
            }
        }
    }

    /**
     * Records the feature's use and installs its controller as the proxy view's proxy. The
     * proxy-change listener, if registered, then disables renderer touch.
     */
    fun selectConfig(config: BodyTagController) {
        val controller = config.controller()

        BeautyFaceTracker.recordFeatureUse(config.title())

        requireBinding().proxyView.proxy = controller
    }


    /**
     * Items must be loaded before the list's data helper is bound, and this fragment receives the
     * list's item events.
     */
    fun initControllers() {
        controllerFactory.loadItems()
        requireBinding().controllerList.initDataHelper(controllerFactory, itemListener = this)
    }

    /**
     * Each missing step ends quietly: no arguments, a FUNCTION_TYPE that is missing or -1, no
     * matching config, or a config without a controller.
     */
    fun applyFunctionFromArguments() {
        val bundle = arguments ?: return
        val function = bundle.getInt("FUNCTION_TYPE", -1).takeIf { it != -1 } ?: return
        val config: BodyTagController = findConfigByType(function) ?: return
        val controller = config.controller() ?: return
        (controller as? BaseBeautifyFragment<*, *>)?.searchMaterial = BundleCompat.getParcelable(bundle, "Search_Material", Parcelable::class.java)

        selectConfig(config)
        // The list selection is set after the current layout pass. The binding is read again
        // because the view may be gone by then.
        requireBinding().controllerList.post {
            getBindingOrNull()?.controllerList?.setData(config)
        }
    }

    fun startGesture() {
        gestureHelper.attach()
    }

    fun stopGesture() {
        gestureHelper.detach()
    }

    /**
     * Built on first attach, from the binding as it is at that time, so it must not be touched
     * before the view exists.
     */
    val gestureHelper: BarsGestureHelper by lazy {
        fun fragment(): BarsGestureHelper {
            val binding = requireBinding()
            return BarsGestureHelper(
                binding.proxyView,
                binding.headBinding.root,
                binding.bottomContainer,
                true,
                10L,
                false,
                10L
            )
        }
        fragment()
    }

    /**
     * Confirming leaves editing through exitEditing.
     */
    private val exitConfirmDialog: AbandonEditingDialog by lazy {
        fun fragment(): AbandonEditingDialog {
            return AbandonEditingDialog(requireActivity())
                .withOnConfirm {
                    exitEditing()
                }
        }
        fragment()
    }

    // 确认重置
    val discardConfirmDialog: AbandonEditingDialog by lazy {
        fun fragment(): AbandonEditingDialog {
            return AbandonEditingDialog(requireActivity())
        }
        fragment()
    }

    companion object {
        const val PARAM_PATH = "path"
        const val KEY_RESTORE = "restore"

        /**
         * FUNCTION_ORDER is only written when it is non-zero, so readers fall back to their
         * default of 0. For example, 1 is stored and 0 is omitted. A null parcelable makes
         * initData finish the host.
         */
        @JvmStatic
        fun newInstance(
            parcelable: Parcelable?,
            restore: Boolean = false,
            functionType: Int,
            searchMaterial: Parcelable? = null,
            functionOrder: Int = 0
        ): BodyBeautifyFragment = BodyBeautifyFragment()
            .apply {
                arguments = Bundle().apply {

                    this.putParcelable(PARAM_PATH, parcelable)
                    this.putBoolean(KEY_RESTORE, restore)
                    this.putInt("FUNCTION_TYPE", functionType)
                    this.putParcelable("Search_Material", searchMaterial)

                    if (functionOrder != 0) {
                        putInt("FUNCTION_ORDER", functionOrder)
                    }
                }
            }
    }

    /**
     * Requires the host to be a BodyBeautifyActivity. Reads the stored task by its restore key,
     * loads it into the shared stack and reapplies the bitmap for the task's current key together
     * with its mask. Any failure, including a missing task, shows a toast and finishes the
     * activity.
     */
    fun restoreFromTask() {
        try {
            val key = (requireActivity() as BodyBeautifyActivity).getRestoreKey()
            val task = requireNotNull(BitmapCache.getDefault().readParcelable(key, OperateParcelableTask.CREATOR))
            val stack = BeautifyOperateStack.getInstance()
            stack.restoreTask(task)

            val currentKey = task.currentKey
            if (currentKey != null) {
                val bitmap = BeautifyOperateStack.getInstance().cache.getBitmap(currentKey)
                if (bitmap != null) {
                    with(HdRenderer) { drawRender.storeBitmapWithMask(bitmap, currentKey) }
                }
            }

            getBindingOrNull()?.proxyView?.invalidate()
        } catch (e1: Exception) {
            e1.printStackTrace()
            ToastUtils.show(requireActivity(), "恢复失败", Toast.LENGTH_SHORT)
            requireActivity().finish()
        }
    }

    /**
     * Snapshots the shared stack together with the renderer and the original image URI.
     */
    fun createOperateTask(): OperateParcelableTask {
        val stack = BeautifyOperateStack.getInstance()
        return stack.createTask(drawRender, imageUri)
    }

    fun findConfigByType(type: Int): BodyTagController? {
        // Returns null when the view or the list's data helper is not available.
        val dataHelper = getBindingOrNull()?.controllerList?.dataHelper ?: return null

        // 当前控制器的类型正是目标所求时优先使用它，否则使用列表中的控制器
        val current = dataHelper.currentItem
        if (current is BodyTagController && current.type == type) {
            return current
        }
        return dataHelper.dataList.asSequence()
            .filterIsInstance<BodyTagController>()
            .firstOrNull { it.type == type }
    }

    fun finishHost() {
        requireActivity().finish()
    }

    /**
     * A null bundle, or a missing key, gives defaultValue.
     */
    fun getIntArgument(bundle: Bundle?, key: String, defaultValue: Int): Int =
        bundle?.getInt(key, defaultValue) ?: defaultValue

    /**
     * The reward is consumed only when canExit is true. The job then clears the stack, restores
     * the renderer's current bean on the main dispatcher, drops the mask key and redraws.
     */
    private fun onUnlockConfirmed() {
        if (canExit()) {
            UnlockHelper.getInstance().unlockData.consumeRewardAndSave()
        }
        launchJob {
            try {
                BeautifyOperateStack.getInstance().clear()
                withContext(Dispatchers.Main) {
                    drawRender.restoreCurrentBean()
                }
                with(HdRenderer) { drawRender.setMaskKey(null) }
                getBindingOrNull()?.proxyView?.invalidate()
            } catch (e1: Exception) {
                e1.report()
            }
        }
    }

    /**
     * Uses ExitHelper when canExit is true, and otherwise just finishes the activity.
     */
    private fun exitEditing() {
        if (canExit()) {
            ExitHelper.exit(requireActivity(), true)
        } else {
            requireActivity().finish()
        }
    }

    /**
     * True for any activity that is not a ContainerActivity. For a ContainerActivity it is the
     * value of isPrimary.
     */
    private fun canExit(): Boolean {
        val activity = requireActivity()
        return (activity as? ContainerActivity)?.isPrimary() ?: true
    }

    /**
     * Renderer touch is enabled only when the new proxy is an OrgDrawProxyView, such as the
     * renderer itself, and any other proxy disables it. Does nothing once the view is gone.
     */
    private fun onProxyChanged(old: ProxyHost?, new: ProxyHost?) {
        if (getBindingOrNull() == null) return

        drawRender.enableTouch(new is OrgDrawProxyView)
        requireBinding().proxyView.invalidate()
    }

    /**
     * Runs on the view lifecycle scope, so the job is cancelled with the view. The completion
     * handler hides loading after success, failure or cancellation.
     */
    fun launchJob(block: suspend CoroutineScope.() -> Unit) {
        showLoading(false)
        viewLifecycleOwner.lifecycleScope.launch(block = block).invokeOnCompletion {
            onSaveJobCompleted(this@BodyBeautifyFragment, it)
        }
    }

    private fun onSaveJobCompleted(s: BodyBeautifyFragment, e: Throwable?) {
        s.hideLoading()
    }

    private fun onExportJobCompleted(s: BodyBeautifyFragment, e: Throwable?) {
        s.hideLoading()
    }

    /**
     * The root gets the side and bottom insets as padding, and both head bars get the top inset.
     * The edge bar's bottom height matches the bottom inset. The insets are returned unconsumed,
     * so child views still receive them.
     */
    private fun applyWindowInsets(
        binding: FragmentBodyBeautifyBinding,
        edgeBar: EdgeBarDrawable,
        v: View,
        compat: WindowInsetsCompat
    ): WindowInsetsCompat {
        compat.getInsets(WindowInsetsCompat.Type.systemBars()).apply {

            v.setPadding(left, 0, right, bottom)

            binding.headBinding.root.setPadding(0, top, 0, 0)

            binding.controllerHeadBinding.root.setPadding(0, top, 0, 0)

            edgeBar.setBottomHeight(bottom)
        }

        return compat
    }
}
