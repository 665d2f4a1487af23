/*
 * Runs the photo-fixing page. It builds an ImageFixContent from a cached bitmap or from the
 * ImageSource in its arguments, attaches it to photoFixView, and lazily builds the history
 * controller (ImageFixTopController) and the tool factory (PhotoFixToolsHelper) on that content.
 * The Compose bottom bar makes a tool the view's currentController, and the top bar acts on either
 * the history controller or that tool. LiveEventBus events switch menus, loading, hints and jumps
 * to other modules. A jump saves the preview as a PNG and routes it away. saveRestoreData stores
 * the undo history or the source Uri for a restore instance, and export takes its bitmap from
 * generateHD, which falls back to the preview whenever a check fails.
 */
package com.ralbenex.newphotofix

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import androidx.core.os.BundleCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.ThreadUtils
import com.ralbenex.commont.base.activity.ContainerActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.ralbenex.newphotofix.ui.ImageFixBottom
import com.ralbenex.newphotofix.ui.ImageFixTopPanel
import com.ralbenex.newphotofix.util.UndoRedoParcelableData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.belroro.ads.AdsUtils
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.AbstractStrokeView
import unnamed.BitmapCache
import unnamed.CanvasPool
import unnamed.ColorChangeListener
import com.ralbenex.commont.widget.colorpicker.widget.ColorSeekBar
import unnamed.ColorPicker2
import unnamed.PhotoOperation
import unnamed.ImageDrawFragment
import unnamed.ErrorOperation
import unnamed.PhotoEditFunctionUsage
import unnamed.ExitHelper
import coil3.fetch.FetchResult
import unnamed.FocusPhotoFixFragment
import unnamed.PhotoFixToolsHelper
import unnamed.BaseImageFixController
import unnamed.ImageExportOwner
import unnamed.ImageFixActions
import unnamed.StatefulFragment
import unnamed.ViewLifecycle
import unnamed.ImageFixContent
import unnamed.ImageFixTopController
import unnamed.ImageSizeConfig
import unnamed.Logger
import unnamed.PickColorView
import unnamed.PopupFactory
import unnamed.PopupStyle
import unnamed.Navigator2
import unnamed.Response2
import unnamed.Router
import unnamed.ScreenMetrics
import unnamed.SizeUtils
import unnamed.StorageUtils
import unnamed.TraceLog
import unnamed.ExportRequestUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/*
    修图页面
 */
class ImageFixFragment : BaseViewDataBindingFragment<FragmentNewImageFixBinding>(), ImageFixContent.Refresher,
    ImageFixTopController.TopActions, ImageExportOwner, ColorPicker2 {

    companion object {

        const val IS_FROM_OTHER_COMPONENT = "isFromOtherComponent"

        /**
         * Computed once, from the screen width when the companion is first loaded, and not updated
         * afterwards.
         */
        var halfScreenWidth = ScreenMetrics.screenWidth() / 2f

        /**
         * type, faceMode and defaultMask are static and set only in newInstance, so the latest instance
         * overwrites them for every instance. They are not in the arguments bundle.
         */
        var type: Int? = null

        var faceMode: Int? = null

        /** The searched material the page opens with; the overlay tool applies it once and clears it. */
        var defaultMask: Parcelable? = null

        /**
         * Only the flag and the source go into the arguments. type and faceMode go to the
         * companion fields, and crop is stored as defaultMask.
         */
        @JvmStatic
        fun newInstance(
            source: ImageSource,
            isFromOtherComponent: Boolean,
            type: Int,
            faceMode: Int? = null,
            crop: Parcelable? = null
        ): ImageFixFragment {
            val fragment = ImageFixFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_FROM_OTHER_COMPONENT, isFromOtherComponent)
            bundle.putParcelable("IMAGE_SOURCE", source)
            ImageFixFragment.type = type
            ImageFixFragment.faceMode = faceMode
            ImageFixFragment.defaultMask = crop
            fragment.arguments = bundle
            return fragment
        }

        /** The page on screen; its activity clears it when destroyed. */
        private var current: WeakReference<ImageFixFragment>? = null

        /**
         * Holds the page weakly, so the companion does not keep a destroyed page alive. Passing
         * null clears it.
         */
        fun setCurrent(fragment: ImageFixFragment?) {
            current = fragment?.let { WeakReference(it) }
        }

        /**
         * Sets the restore flag but no IMAGE_SOURCE. Before content is built, loadRestoreData
         * fills either IMAGE_SOURCE (from the saved Uri) or originCacheKey (from the saved
         * history).
         */
        fun newRestoreInstance(isFromOtherComponent: Boolean): ImageFixFragment {
            val fragment = ImageFixFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_FROM_OTHER_COMPONENT, isFromOtherComponent)
            bundle.putBoolean("restore", true)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns a bitmap for the size that loadBitmapAsync passes in, or null. On null,
     * loadBitmapAsync keeps the current content unchanged.
     */
    fun interface BitmapProvider {

        fun provide(size: Int): Bitmap?
    }

    private val popup by lazy {
        PopupFactory.create(PopupStyle.DEFAULT)
    }

    // Whether a nested menu of the bottom bar is open; closed first when leaving
    private val expandedState = mutableStateOf(false)

    // Whether the main menu (not a single function) is shown
    private val mainMenuState = mutableStateOf(true)

    /**
     * Confirming calls onAbandonResult. A cancel passes false there, which returns at once.
     */
    private val abandonEditingDialog by lazy {
        AbandonEditingDialog(supportActivity).withCallback { confirmed ->
            onAbandonResult(confirmed)
        }
    }

    /**
     * Built once, so the Runnable that showHint posts is the same instance that hideHint and
     * showHint remove. removeCallbacks only cancels a matching instance.
     */
    private val hideHintTask by lazy {
        Runnable {
            hideHint()
        }
    }

    /**
     * Read from the arguments in onCreateView. When true, next returns the result to the caller
     * instead of exporting.
     */
    var isFromOtherComponent = false
        private set

    /** Set before a saved jump (Body/Eraser) is replayed on restore. */
    var isRestoring = false

    private var imageFixContent: ImageFixContent? = null

    private var functionControllerFactory: PhotoFixToolsHelper? = null

    private var editHistoryController: ImageFixTopController? = null

    private var pendingAbandonAction: (() -> Unit)? = null

    /**
     * Created in onCreateView. Its callback pushes each edit into the history controller, and the
     * push is skipped while that controller does not exist yet.
     */
    internal var imageFixDelegate: ImageFixDelegate? = null
        private set

    /**
     * When not empty, createImageFixContent loads the start bitmap from the if_cache store under
     * this key instead of decoding IMAGE_SOURCE. loadRestoreData sets it.
     */
    var originCacheKey = ""

    var selectedUri: Uri? = null

    /**
     * Set to 1 when the source format name contains png, ignoring case; otherwise it stays 0.
     */
    var saveFormat = 0

    /**
     * Makes event 2024 act only once. Further centering requests are ignored until event 2026 or
     * 2022 clears the flag.
     */
    private var isCentering = false

    /**
     * MMKV key under which jumpToOtherComponent records the module it last jumped to.
     */
    internal val jumpToOtherComponentKey: String = "jumpToOtherComponentKey"

    private var pickColorView: PickColorView? = null

    /**
     * Goes through requireBinding. Code that can run after the view is gone checks bindingOrNull
     * instead.
     */
    private val binding: FragmentNewImageFixBinding get() = requireBinding()

    override fun getLayoutId(): Int = R.layout.fragment_new_image_fix

    /**
     * The flag must be read and onPrepare run before super inflates the layout. A coroutine on the
     * view scope then runs restore, binds the page through RestoreAction, hides loading, and
     * finishes the activity if restore returned false. restore returns true whenever content and
     * history could be built, even with no saved data, so a normal open also goes through
     * RestoreAction.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            isFromOtherComponent = it.getBoolean(IS_FROM_OTHER_COMPONENT)
        }
        onPrepare()
        val view = super.onCreateView(inflater, container, savedInstanceState)

        imageFixDelegate = ImageFixDelegate(binding, this) { key, bitmap, flag ->
            editHistoryController?.pushUndo(key, bitmap, flag)
        }

        getViewScope()?.launch {
            val restored = restore()
            if (restored) {
                // Binds the restored content to the page: events, bars and the edit view.
                RestoreAction(this@ImageFixFragment, getImageFixContent()!!, getEditHistoryController()!!)()
            }
            // Loading is hidden in both outcomes, before the activity finishes.
            hideLoading()
            if (!restored) {
                supportActivity.finish()
            }
        }

        return view
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initData(savedInstanceState: Bundle?) {
        binding.photoFixView.setDrawWatermark(isWatermarkEnabled())

        binding.setImageFixFragment(this)

        Logger.scoped {
            Logger.info("ImageFixFragment", "onInitUI", this@ImageFixFragment, binding)
        }

        binding.imagefixHintTv.setOnClickListener {
            hideHint()
        }

        binding.photoFixView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                hideHint()
            }
            false
        }
    }

    private fun isWatermarkEnabled(): Boolean {
        // Only a ContainerActivity can turn this on. Any other activity counts as false, for the
        // watermark and for the exit path in onAbandonResult.
        return (supportActivity as? ContainerActivity)?.needsUnlock() ?: false
    }

    /**
     * Keeps the first content built and returns it afterwards. If building fails, it closes the
     * page, showing the restoring-drafts toast only when originCacheKey is empty.
     */
    private fun getImageFixContent(): ImageFixContent? {
        imageFixContent?.let { return it }
        val content = createImageFixContent()
        if (content != null) {
            imageFixContent = content
            return content
        }
        if (originCacheKey.isEmpty()) {
            showToast(com.ralbenex.commont.R.string.restoring_drafts_failed)
        }
        closePage()
        return null
    }

    /**
     * Takes the bitmap from one of two sources: the cache under originCacheKey, or IMAGE_SOURCE
     * decoded at ImageSizeConfig.maxSize. Any missing piece returns null. The size provider
     * reports the layout's adaptive value, or -1 while the binding or layout is absent. Event
     * observation starts here, so it starts once for each content created.
     */
    fun createImageFixContent(): ImageFixContent? {
        val bitmap: Bitmap
        if (originCacheKey.isNotEmpty()) {
            bitmap = BitmapCache.create("if_cache").getBitmap(originCacheKey) ?: return null
        } else {
            val arguments = arguments ?: return null
            val source = BundleCompat.getParcelable(arguments, "IMAGE_SOURCE", ImageSource::class.java) ?: return null
            val format = source.imageFormat?.lowercase()
            if (format != null && format.contains("png")) {
                saveFormat = 1
            }
            bitmap = source.decode(ImageSizeConfig.maxSize) ?: return null
        }
        val content = ImageFixContent(this, bitmap)
        bindingOrNull?.photoFixView?.imageContent = content
        content.setSizeProvider {
            bindingOrNull?.photoFixLayout?.getAdaptiveUiValuesOwer()?.currentValue ?: -1
        }
        getViewScope()?.launch {
            observeViewEvents()
        }
        return content
    }

    /**
     * Acts only on confirmation. An expanded nested menu is closed first. Otherwise a pending
     * action from runAsync runs and is cleared. With no pending action, a page needing unlock
     * exits through ExitHelper, and any other page finishes the activity.
     */
    private fun onAbandonResult(confirmed: Boolean) {
        if (!confirmed) return
        if (isExpanded()) {
            setExpanded(!isExpanded())
            abandonDialog().dismiss()
        } else {
            val action = pendingAbandonAction
            if (action != null) {
                action()
                pendingAbandonAction = null
                abandonDialog().dismiss()
            } else if (isWatermarkEnabled()) {
                ExitHelper.exit(supportActivity, true)
            } else {
                supportActivity.finish()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    fun centerDisplayContent(height: Int, animate: Boolean = false) {
        Logger.debug("qqq", "centerDisplayContent $height  $animate  $isCentering")
    }

    /**
     * The two providers differ in their source: this one scales an existing bitmap to fit the
     * size, and sourceProvider decodes the source at that size.
     */
    fun bitmapProvider(bitmap: Bitmap) = BitmapProvider { size ->
        with(BitmapUtils) { bitmap.scaleToFit(size) }
    }

    fun sourceProvider(source: ImageSource) = BitmapProvider {
        source.decode(it)
    }

    // Debug builds report each step of the export and log it
    private inline fun debugStep(message: String, block: (Logger) -> Unit = {}) {
        // Nothing runs in release builds, so the blocks that generateHD passes in only log in
        // debug.
        if (AppConfig.isDebug()) {
            // The message is posted on the main thread through GlobalScope, so it is not tied to
            // this page's lifecycle.
            GlobalScope.launch(Dispatchers.Main) {
                Logger.debug(message)
            }
            Logger.scoped {
                block(it)
            }
        }
    }

    override fun onPause() {
        // Pauses the active tool, if there is one, before the fragment itself pauses.
        binding.photoFixView.currentController?.setPaused(true)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs only when the current tool is a ColorChangeListener. The tool becomes the picker's
     * listener, and the picker's tracking is cancelled.
     */
    fun showPickColorView() {
        val controller = bindingOrNull?.photoFixView?.currentController as? ColorChangeListener ?: return
        val colorView = getPickColorView() ?: return
        colorView.onColorChangeListener = controller
        colorView.cancelTracking()
    }

    fun disableControllerTouch() {
        // Turns off touch on the current tool only. It does nothing when no tool is set.
        bindingOrNull?.photoFixView?.currentController?.setTouchEnabled(false)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only request code 100 is handled: the view reloads its image.
        if (requestCode == 100) {
            bindingOrNull?.photoFixView?.reloadImage()
        }
    }

    override fun refresh() {
        bindingOrNull?.photoFixView?.invalidate()
    }

    override fun onReset() {
        // A reset is handled exactly like a back press.
        onBackPressedSupport()
    }

    fun finishActivity() {
        supportActivity.finish()
    }

    override fun onClearAll() {}

    /**
     * Does not run the action itself. It stores the action and shows the abandon dialog, and
     * onAbandonResult runs and clears it only after confirmation.
     */
    override fun runAsync(action: () -> Unit) {
        pendingAbandonAction = action
        abandonDialog().show()
    }

    /**
     * The first call creates the lazy dialog.
     */
    fun abandonDialog() = abandonEditingDialog as Dialog

    fun hideHintRunnable() = hideHintTask

    /**
     * An open tool handles exit itself. With no tool, the abandon dialog appears when the history
     * has no undo. The activity finishes when undo exists or when there is no history. Always
     * returns true, so the back press is consumed.
     */
    override fun onBackPressedSupport(): Boolean {
        Logger.debug("onBackPressedSupport")
        val controller = binding.photoFixView.currentController
        if (controller != null) {
            controller.onExitRequested()
        } else {
            val history = editHistoryController
            if (history != null) {
                if (history.hasNoUndo()) {
                    abandonDialog().show()
                } else {
                    finishActivity()
                }
            } else {
                finishActivity()
            }
        }
        return true
    }

    /**
     * When called from another component, an edited page (canUndo) sends the full-size capture
     * back through the router, if a navigator key exists, and finishes. An unedited page is
     * treated as a back press. Otherwise an export request is built on IO and ExportImage runs on
     * the main thread.
     */
    override fun next() {
        if (isFromOtherComponent) {
            if (editHistoryController?.canUndo() == true) {
                val key = Navigator2.getNavigatorKey(supportActivity)
                if (key != null) {
                    Router.sendResult(key, Response2.success(captureCanvasBitmap()))
                }
                supportActivity.finish()
                return
            }
            onReset()
            return
        }
        val source = arguments?.let {
            BundleCompat.getParcelable(it, "IMAGE_SOURCE", ImageSource::class.java)
        }
        showLoading(false)

        getViewScope()?.launch(Dispatchers.IO) {
            // Returns without a toast when no content has been built yet.
            imageFixContent?.displayContent ?: return@launch
            val content = getImageFixContent()
            if (content == null) {
                showToast("save Error")
                return@launch
            }
            val bitmap = content.displayContent
            val request = ExportRequestUtils.createImageExportRequest(
                supportActivity, "Fix", bitmap,
                getHdSize(), source, null, true, false, false
            )

            withContext(Dispatchers.Main) {
                ExportImage(request, this@ImageFixFragment)()
            }
        }?.invokeOnCompletion {
            hideLoading()
        }
    }

    /**
     * Uses the source size but keeps the preview's aspect ratio. Example: preview 1000x500 has
     * ratio 2.0, and source 4000x3000 has ratio 1.33. They differ by more than 0.05, so the result
     * is 4000x2000. Returns Zero outside ImageFixActivity or without content, and the preview size
     * when the source size is unknown or not positive.
     */
    fun getHdSize(): IntSize {
        val activity = supportActivity as? ImageFixActivity ?: return IntSize.Zero
        val content = getImageFixContent() ?: return IntSize.Zero
        val bitmap = content.displayContent
        val size = activity.imageSource?.size ?: return IntSize(bitmap.width, bitmap.height)
        Logger.debug(
            "qqq",
            "hdSize $size",
            "mask ${bitmap.width} ${bitmap.height}",
            SizeUtils.fitSize(bitmap.width, bitmap.height, 1280)
        )
        if (size.width > 0 && size.height > 0) {
            // keep the aspect ratio of the preview
            val ratio = bitmap.width.toFloat() / bitmap.height
            if (abs(ratio - size.width.toFloat() / size.height) > 0.05) {
                return IntSize(size.width, (size.width / ratio).roundToInt())
            }
            return IntSize(size.width, size.height)
        }
        return IntSize(bitmap.width, bitmap.height)
    }

    fun captureCanvasBitmap(): Bitmap {
        // With no content, a 1x1 bitmap is returned so callers always receive a bitmap.
        val content = getImageFixContent() ?: return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val bitmap = content.displayContent
        val hdSize = getHdSize()
        val size = Size(bitmap.width, bitmap.height)
        // Scales the preview onto a new bitmap of the HD size. Example: preview 1000x500 and HD
        // 4000x2000 give a scale of 4 on both axes. When getHdSize returns Zero, the preview
        // bitmap itself is returned.
        if (hdSize.width > 0 && hdSize.height > 0) {
            val result = Bitmap.createBitmap(hdSize.width, hdSize.height, Bitmap.Config.ARGB_8888)
            val canvas = CanvasPool.obtainCanvas()
            canvas.setBitmap(result)
            val matrix = Matrix()
            matrix.postScale(result.width.toFloat() / size.width, result.height.toFloat() / size.height)
            canvas.drawBitmap(bitmap, matrix, null)
            CanvasPool.recycleCanvas(canvas)
            return result
        }
        return bitmap
    }

    /**
     * Returns the preview unless a real HD render is both needed and possible. Its checks, in
     * order: size at or below getMinHdSize, preview already large enough, no operations, any
     * ErrorOperation, operation count differing from undo count, no source, failed decode, failed
     * render. Only after all pass does the delegate replay the edits on the decoded original.
     */
    suspend fun generateHD(width: Int, height: Int): Bitmap {
        val previewBitmap = getImageFixContent()?.displayContent ?: error("generateHD previewBitmap is null")
        val minSize = getMinHdSize()
        if (width <= minSize || height <= minSize) {
            debugStep("HD1:\u5c3a\u5bf8\u9650\u5236") {
                Logger.info(
                    "generateHD",
                    "use previewBitmap for hd $width x $height, preview size ${previewBitmap.width} x ${previewBitmap.height}"
                )
            }
            return previewBitmap
        }
        if (width <= previewBitmap.width && height <= previewBitmap.height) {
            debugStep("HD2:\u9884\u89c8\u56fe\u8db3\u591f") {
                Logger.info(
                    "generateHD",
                    "use previewBitmap for hd $width x $height, preview size ${previewBitmap.width} x ${previewBitmap.height}"
                )
            }
            return previewBitmap
        }
        val operations = ImageFixDelegate.operations
        // An identity check: it matches only the shared empty-list instance, not every empty list.
        if (operations === emptyList<PhotoOperation>()) {
            debugStep("HD3:\u7a7a\u64cd\u4f5c") {
                Logger.info("generateHD", "use previewBitmap for hd $width x $height, operations is empty")
            }
            return previewBitmap
        }
        if (operations.any { it is ErrorOperation }) {
            debugStep("HD4:\u9519\u8bef\u64cd\u4f5c") {
                Logger.info("generateHD", "use previewBitmap for hd $width x $height, has ErrorOperation")
            }
            return previewBitmap
        }
        // The HD render replays the operations, so it requires exactly one operation per undo
        // item. A missing history gives -1, which never matches a list size.
        val operationCount = operations.size
        val undoCount = editHistoryController?.undoRedoHandle?.undoItems?.size ?: -1
        if (operationCount != undoCount) {
            debugStep("HD5:\u64cd\u4f5c\u4e0d\u5339\u914d") {
                Logger.info(
                    "generateHD",
                    "use previewBitmap for hd $width x $height, operationCount $operationCount undoCount $undoCount",
                    operations.joinToString(", ") { it.javaClass.simpleName },
                    editHistoryController?.undoRedoHandle?.undoItems?.joinToString(", ") { it.javaClass.simpleName }
                )
            }
            return previewBitmap
        }
        val source = arguments?.let {
            BundleCompat.getParcelable(it, "IMAGE_SOURCE", ImageSource::class.java)
        }
        if (source == null) {
            debugStep("HD6:\u539f\u56fe\u6e90\u4e3a\u7a7a") {
                Logger.info("generateHD", "use previewBitmap for hd $width x $height, originSource is null")
            }
            return previewBitmap
        }
        // Decoded with a bound of 3000, whatever width and height were requested.
        val originBitmap = source.decode(3000)
        if (originBitmap == null) {
            debugStep("HD7:\u89e3\u7801\u5931\u8d25") {
                Logger.info("generateHD", "use previewBitmap for hd $width x $height, originBitmap is null", source)
            }
            return previewBitmap
        }
        val hdBitmap = imageFixDelegate?.generateHd(originBitmap, supportActivity.applicationContext)
        if (hdBitmap == null) {
            debugStep("HD8:\u751f\u6210\u5931\u8d25") {
                Logger.info(
                    "generateHD",
                    "use previewBitmap for hd $width x $height, hdBitmap is null",
                    imageFixDelegate
                )
            }
            return previewBitmap
        }
        debugStep("HD9:\u6210\u529f") {
            Logger.info(
                "generateHD",
                "generate hd bitmap success $width x $height, hd size ${hdBitmap.width} x ${hdBitmap.height}"
            )
        }
        return hdBitmap
    }

    /**
     * Entry point for the export owner: the bitmap from generateHD, whether preview or HD, is
     * wrapped as a fetch result.
     */
    override suspend fun getFetchResult(size: IntSize): FetchResult? {
        val bitmap = generateHD(size.width, size.height)
        return toImageResult(bitmap, resources)
    }

    /**
     * Runs on IO. Returns false only when content or history cannot be built, or when the saved
     * current bitmap is missing from the cache. Saved history is restored onto its matching image,
     * and the view is then redrawn on the main thread.
     */
    private suspend fun restore(): Boolean = withContext(Dispatchers.IO) {
        val data = loadRestoreData()

        val content = getImageFixContent() ?: return@withContext false

        val history = getEditHistoryController() ?: return@withContext false

        if (data is UndoRedoParcelableData) {
            val currentKey = data.currentKey
            if (currentKey != null) {
                // Returns false if the cached bitmap for currentKey is missing. The bitmap is set
                // before restoreState so the restored history
                // applies to the matching image.
                val bitmap = BitmapCache.create("if_cache").getBitmap(currentKey) ?: return@withContext false
                content.setContent(bitmap)
            }
            history.restoreState(data)
        }

        withContext(Dispatchers.Main) {
            refresh()
        }

        true
    }

    /**
     * Reads saved data only for a restore instance. A saved origin Uri wins over saved history.
     * History sets originCacheKey from its orgKey. Any other data is wrapped as IMAGE_SOURCE and
     * clears the key, and no data clears it too. Any exception gives null.
     */
    fun loadRestoreData(): Any? {
        return try {
            var data: Any? = null

            if (arguments?.getBoolean("restore") == true) {
                data = BitmapCache.getDefault().getParcelable(getRestoreKey(), UndoRedoParcelableData.CREATOR, null)
                val origin = BitmapCache.getDefault().getParcelable("restoreOrigin", Uri.CREATOR, null)
                if (origin != null) {
                    data = origin
                }
            }

            data?.let {
                if (it is UndoRedoParcelableData) {
                    originCacheKey = it.orgKey ?: ""
                    Unit
                } else {
                    originCacheKey = ""
                    arguments?.putParcelable("IMAGE_SOURCE", ImageSource.wrapSafely(it))
                }
            } ?: run {
                originCacheKey = ""
            }

            data
        } catch (e: Exception) {
            null
        }
    }

    fun getRestoreKey(): String {
        // A ContainerActivity supplies its own key; any other activity uses "restore".
        return (supportActivity as? ContainerActivity)?.getRestoreKey() ?: "restore"
    }

    /**
     * With no history, only the MMKV flag is set to false. Non-empty history is stored and any
     * saved origin is removed. Empty history stores the source Uri as restoreOrigin and removes
     * the history, provided a source exists. Both of those paths then set the flag to true.
     */
    fun saveRestoreData() {
        val data = editHistoryController?.undoRedoData
        if (data == null) {
            MMKV.defaultMMKV().putBoolean(getRestoreKey(), false)
            return
        }
        if (data.isNotEmpty()) {
            BitmapCache.getDefault().putParcelable(getRestoreKey(), data)
            BitmapCache.getDefault().remove("restoreOrigin")
            Logger.debug("exp", "saved data")
        } else {
            Logger.debug("exp", "saved data restoreOriginTag\uff01\uff01\uff01")

            // nothing edited: keep the original image instead
            val source = arguments?.let {
                BundleCompat.getParcelable(it, "IMAGE_SOURCE", ImageSource::class.java)
            }
            if (source != null) {
                Logger.debug("exp", "saved data ahahahahahaha\uff01\uff01\uff01")

                BitmapCache.getDefault().remove(getRestoreKey())
                BitmapCache.getDefault().putParcelable("restoreOrigin", source.uri)
            }
        }

        MMKV.defaultMMKV().putBoolean(getRestoreKey(), true)
    }

    private fun observeViewEvents() {
        // Observed with the fragment as lifecycle owner. Events arriving after the binding is gone
        // are dropped.
        LiveEventBus.get(ViewDisplayEvent::class.java).observe(this) { event ->
            if (bindingOrNull == null) return@observe
            when (event.type) {
                2026 -> isCentering = false

                // Each value opens a different module with the same action and parameter key,
                // after showing loading.
                2027 -> when (event.value) {
                    5 -> {
                        showLoading(true)
                        startOtherComponent("OneKeyCutout", "DefaultAction", "ImageParcelableParameter")
                    }

                    11 -> {
                        showLoading(true)
                        startOtherComponent("Eraser", "DefaultAction", "ImageParcelableParameter")
                    }

                    12 -> {
                        showLoading(true)
                        startOtherComponent("Body", "DefaultAction", "ImageParcelableParameter")
                    }
                }

                2029 -> popup.show()

                3000 -> showLoading(false)

                3333 -> showPickColorView()

                6000 -> hideLoading()

                // Leaves the main menu. The ad container is hidden unless the remote config
                // reports ads enabled, and a null config also hides it.
                2021 -> {
                    setMainMenu(false)
                    if (AdsUtils.getRemoteConfig()?.isAdEnabled() != true) {
                        binding.adContainer.visibility = View.GONE
                    }
                }

                // Returns to the main menu. It collapses the nested menu, removes the color
                // picker, clears the centering flag and the hint, and drops the current tool.
                2022 -> {
                    binding.adContainer.visibility = View.VISIBLE
                    setMainMenu(true)
                    setExpanded(false)
                    setPickColorView(null)
                    isCentering = false
                    hideHint()
                    centerDisplayContent(SizeUtils.dp2px(95f), true)
                    binding.photoFixView.currentController = null
                }

                2023 -> {
                    // Only value 999 shows the view. Any other value hides it while it keeps its
                    // layout space.
                    if (event.value == 999) {
                        binding.photoFixView.visibility = View.VISIBLE
                    } else {
                        binding.photoFixView.visibility = View.INVISIBLE
                    }
                }

                2024 -> {
                    if (!isCentering) {
                        Logger.debug("ppp", "ADJUST_DISPLAY_CONTENT_POSITION isCentering ${event.height}")
                        isCentering = true
                        centerDisplayContent(event.height)
                    }
                }
            }
        }
    }

    /**
     * Built once the content exists and then reused. Returns null while content cannot be built.
     */
    fun getEditHistoryController(): ImageFixTopController? {
        editHistoryController?.let { return it }
        val content = getImageFixContent() ?: return null
        return ImageFixTopController(content, this, isFromOtherComponent).also {
            editHistoryController = it
        }
    }

    /**
     * Same lazy pattern as the history controller: built once on the content, null without it.
     */
    fun getFunctionControllerFactory(): PhotoFixToolsHelper? {
        functionControllerFactory?.let { return it }
        val content = getImageFixContent() ?: return null
        return PhotoFixToolsHelper(this, content).also {
            functionControllerFactory = it
        }
    }

    /**
     * The MMKV key defaults to true, so the first call shows the hint for 5 seconds and stores
     * false. Later calls only hide any hint.
     */
    fun showHintOnce(firstKey: String, showStrId: Int) {
        if (MMKV.defaultMMKV().getBoolean(firstKey, true)) {
            MMKV.defaultMMKV().putBoolean(firstKey, false)
            showHint(showStrId, 5.seconds)
            return
        }
        hideHint()
    }

    /**
     * Calls from other threads re-post themselves on the main thread. Any pending hide is
     * cancelled first. A null duration keeps the hint until hideHint runs.
     */
    fun showHint(resId: Int, duration: Duration?) {
        if (!ThreadUtils.isMainThread()) {
            getViewScope()?.launch(Dispatchers.Main) {
                showHint(resId, duration)
            }
        } else if (bindingOrNull != null) {
            binding.imagefixHintTv.setText(resId)
            binding.imagefixHintTv.visibility = View.VISIBLE
            binding.imagefixHintTv.removeCallbacks(hideHintRunnable())
            if (duration != null) {
                binding.imagefixHintTv.postDelayed(hideHintRunnable(), duration.inWholeMilliseconds)
            }
        }
    }

    /** Called by the activity at the end of each gesture on the page: a hint left up goes away. */
    fun hideCurrentControllerPanel() {
        hideHint()
    }

    /**
     * Safe to call after the view is gone; it then returns at once.
     */
    fun hideHint() {
        if (bindingOrNull == null) return
        binding.imagefixHintTv.removeCallbacks(hideHintRunnable())
        binding.imagefixHintTv.visibility = View.GONE
    }

    /**
     * Returns null once the binding is gone. Without this check, viewLifecycleOwner would throw
     * when the view does not exist.
     */
    fun getViewScope(): LifecycleCoroutineScope? {
        if (bindingOrNull == null) return null
        return viewLifecycleOwner.lifecycleScope
    }

    /**
     * Replacing a view does not detach the old one. Only clearing to null removes the old view
     * from its parent, and errors during removal are only logged.
     */
    fun setPickColorView(view: PickColorView?) {
        val old = pickColorView
        pickColorView = view
        if (view == null && old != null) {
            try {
                val parent = old.parent
                Logger.scoped {
                    Logger.info("pickColorView remove old $old  parent $parent")
                }
                if (parent != null) {
                    (parent as ViewGroup).removeView(old)
                }
            } catch (e: Exception) {
                Logger.debug("pickColorView", e)
            }
        }
    }

    /**
     * Searches the binding root's grandparent for a PickColorView. The last one found is reused
     * after a reset. Next comes the stored view if it is detached, and finally a new view is added
     * to that group. Returns null when the group or the activity is missing.
     */
    fun getPickColorView(): PickColorView? {
        val old = pickColorView
        val group = binding.root.parent?.parent as? ViewGroup ?: return null
        var found: View? = null
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is PickColorView) {
                found = child
            }
        }
        if (found != null) {
            val colorView = found as PickColorView
            setPickColorView(colorView)
            Logger.scoped {
                Logger.info("getPickColorView reuse addView $found")
            }
            colorView.reset()
            return colorView
        }
        if (old != null && old.parent == null) {
            Logger.scoped {
                Logger.info("getPickColorView reuse old $old")
            }
            return old
        }
        val activity = activity ?: return null
        val colorView = PickColorView(activity)
        group.addView(colorView)
        Logger.scoped {
            Logger.info("getPickColorView newView $colorView")
        }
        setPickColorView(colorView)
        return colorView
    }

    /**
     * Suspends until the picker reports stop tracking, and forwards each intermediate color to
     * onColorChange. If the picker is visible, its old listener is told to stop first, which can
     * end an earlier pick. Returns Color.Unspecified when there is no picker, or when tracking
     * stops with no color chosen.
     */
    override suspend fun pickColor(onColorChange: (Color) -> Unit): Color = withContext(Dispatchers.Main.immediate) {
        val colorView = getPickColorView() ?: return@withContext Color.Unspecified

        val previous = colorView.onColorChangeListener

        if (colorView.visibility == View.VISIBLE && previous != null) {
            previous.onStopTrackingTouch(colorView)
        }

        var listener: ColorChangeListener? = null
        try {
            suspendCancellableCoroutine { continuation ->
                var picked = Color.Unspecified
                // Guards against a second stop event resuming the continuation again, which would
                // throw.
                val resumed = AtomicBoolean(false)
                val colorListener = object : ColorChangeListener {
                    override fun onColorChanged(source: Any?, color: Int, fromUser: Boolean) {
                        picked = Color(color)
                        onColorChange(picked)
                    }

                    override fun onColorChanged(colorSeekBar: ColorSeekBar, progress: Int, color: Int, fromUser: Boolean) =
                        onColorChanged(colorSeekBar, color, fromUser)

                    // Picking starts when the view is shown; there is nothing to do on touch down.
                    override fun onStartTrackingTouch(seekBar: Any?) {}

                    override fun onStopTrackingTouch(seekBar: Any?) {
                        if (resumed.compareAndSet(false, true)) {
                            continuation.resume(picked)
                        }
                    }
                }
                listener = colorListener
                colorView.onColorChangeListener = colorListener
                colorView.cancelTracking()
            }
        } finally {
            // restore the previous listener unless another one took over meanwhile
            if (colorView.onColorChangeListener === listener) {
                colorView.onColorChangeListener = previous
            }
        }
    }

    /**
     * Never below 1280. Example: a maxSize of 1024 gives 1280, and 2048 gives 2048.
     */
    fun getMinHdSize(): Int = ImageSizeConfig.maxSize.coerceAtLeast(1280)

    fun isExpanded() = expandedState.value

    fun setExpanded(value: Boolean) {
        expandedState.value = value
    }

    fun isMainMenu() = mainMenuState.value

    fun setMainMenu(value: Boolean) {
        mainMenuState.value = value
    }

    /**
     * Only these three tool kinds draw on the image, so only they trigger the first-use hint.
     */
    fun needsDrawingHint(controller: BaseImageFixController?) =
        controller is AbstractStrokeView || controller is FocusPhotoFixFragment || controller is ImageDrawFragment

    /**
     * Records usage and makes the tool current on the view and in the Compose state. The hint is
     * keyed per index, so each tool shows its hint once, and the focus tool gets its own text.
     */
    private fun selectFunction(state: MutableState<BaseImageFixController?>, index: Int): BaseImageFixController? {
        val factory = getFunctionControllerFactory() ?: return null
        PhotoEditFunctionUsage.trackFeatureUsage(factory.getFunctionName(index))
        val controller = factory.getOrCreateController(index, binding)
        binding.photoFixView.currentController = controller
        state.value = controller
        if (needsDrawingHint(controller)) {
            showHintOnce(
                "fix $index",
                if (binding.photoFixView.currentController is FocusPhotoFixFragment) {
                    R.string.imagefix_drawing_focus_hint
                } else {
                    R.string.imagefix_drawing_hint
                }
            )
        }
        return controller
    }

    /**
     * The state starts from the view's current tool and is updated by selectFunction, so the bar
     * reflects each selection.
     */
    @Composable
    fun BottomFunctionContent() {
        val controllerState = remember {
            mutableStateOf(bindingOrNull?.photoFixView?.currentController)
        }

        // A remembered getter that reads the state, so the bar always sees the latest tool.
        val currentController = remember {
            { controllerState.value }
        }

        val expanded = isExpanded()
        val fromOtherComponent = isFromOtherComponent
        val factory = getFunctionControllerFactory()

        // Remembered per fragment, so the callbacks keep their identity across recompositions.
        val onToggleExpanded = remember(this) {
            { _: Boolean -> setExpanded(!isExpanded()) }
        }

        val onSelectFunction = remember(this) {
            { index: Int -> selectFunction(controllerState, index) }
        }

        ImageFixBottom(
            paletteController = this,
            currentController = currentController,
            showMiddle = expanded,
            showRight = fromOtherComponent,
            communityFilesHelper = factory,
            navigateTo = onToggleExpanded,
            navIndex2Controller = onSelectFunction
        )
    }

    @Composable
    fun TopFunctionContent() {
        // In the main menu the history controller drives the top bar, otherwise the current
        // controller does if it has top-bar actions.
        val target: ImageFixActions? = if (isMainMenu()) {
            editHistoryController
        } else {
            // A tool answers the bar itself, or through the history it keeps (ViewLifecycle's
            // UndoRedoController, StatefulFragment's UndoController).
            when (val current = binding.photoFixView.currentController) {
                is ImageFixActions -> current
                is ViewLifecycle<*> -> current.getUndoRedoController()
                is StatefulFragment -> current.getStateHandler() as? ImageFixActions
                else -> null
            }
        }

        ImageFixTopPanel(target)
    }

    /**
     * Writes the preview to one fixed PNG in the external cache, which is overwritten on every
     * jump, and hands its Uri to the target module. OneKeyCutoutListener takes the result: the image
     * that comes back (an ImageSource, Uri or Bitmap) replaces the content's bitmap.
     */
    suspend fun jumpToOtherComponent(
        module: String,
        action: String,
        paramKey: String,
        restoreTwo: Boolean = false,
        configure: (Router.Builder) -> Unit = {}
    ) {
        withContext(Dispatchers.Main) {
            TraceLog.trace("jumpToOtherComponent")
            val content = getImageFixContent() ?: return@withContext
            TraceLog.traceEnd("jumpToOtherComponent getImageFixContent end")
            val cacheDir = supportActivity.externalCacheDir
            TraceLog.trace("jumpToOtherComponent get externalCacheDir end")
            // The preview is written as PNG at quality 100 off the main thread. The file Uri is
            // what the target module receives.
            val uri = withContext(Dispatchers.IO) {
                val file = File(cacheDir, "jumpToOtherComponent.png")
                file.outputStream().use {
                    content.displayContent.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                Uri.fromFile(file)
            }
            TraceLog.traceEnd("jumpToOtherComponent saveBitmap end")
            // Recorded before the route is built.
            MMKV.defaultMMKV().putString(jumpToOtherComponentKey, module)
            val builder = Router.builder().module(module).action(action)
            configure(builder)
            // Only OneKeyCutout gets the FromName parameter; every module gets restoreTwo.
            val withImage = builder.param(paramKey, ImageSource.wrapSafely(uri))
            (if (module == "OneKeyCutout") withImage.param("FromName", "\u4fee\u56fe") else withImage)
                .param("restoreTwo", restoreTwo)
                .build()
                .navigate(OneKeyCutoutListener(this@ImageFixFragment, module, content))
            TraceLog.traceEnd("jumpToOtherComponent Routing call end")
        }
    }

    /**
     * Launches the jump on the view scope. Does nothing once the view is gone.
     */
    fun startOtherComponent(
        module: String,
        action: String,
        paramKey: String,
        restoreTwo: Boolean = false,
        configure: (Router.Builder) -> Unit = {}
    ) {
        getViewScope()?.launch {
            jumpToOtherComponent(module, action, paramKey, restoreTwo, configure)
        }
    }

    /**
     * maxSize is the largest of the content's width, height and ImageSizeConfig.maxSize. Example:
     * 1200x800 content with a maxSize of 1024 gives 1200. onStart runs on the main thread before
     * loading. A null result leaves the content unchanged.
     */
    fun loadBitmapAsync(content: ImageFixContent, provider: BitmapProvider, onStart: () -> Unit) {
        val sourceBitmap = content.displayContent
        val maxSize = sourceBitmap.width.coerceAtLeast(sourceBitmap.height).coerceAtLeast(ImageSizeConfig.maxSize)
        if (bindingOrNull == null) return

        viewLifecycleOwner.lifecycleScope.launch {
            onStart()
            val loaded = withContext(Dispatchers.IO) {
                provider.provide(maxSize)
            } ?: return@launch
            content.setContent(fitToContent(content, loaded))
        }
    }

    /**
     * Returns the same-size bitmap as is. One whose aspect ratio is within 0.01 of the content's
     * is resized to the content size. Example: content 1000x750 (1.333) with 2000x1500 gives
     * 1000x750, while 1500x1000 (1.5) is returned unchanged.
     */
    fun fitToContent(content: ImageFixContent, bitmap: Bitmap): Bitmap {
        val sourceBitmap = content.displayContent
        if (with(BitmapUtils) { sourceBitmap.hasSameSize(bitmap) }) {
            return bitmap
        }
        val sourceScale = sourceBitmap.width.toFloat() / sourceBitmap.height
        val newScale = bitmap.width.toFloat() / bitmap.height
        if (abs(sourceScale - newScale) < 0.01f) {
            return with(BitmapUtils) { bitmap.resizeTo(sourceBitmap.width, sourceBitmap.height) }
        }
        return bitmap
    }
}
