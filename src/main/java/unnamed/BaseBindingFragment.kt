package unnamed

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.fragmet.PhotoEraserFragment
import com.ralbenex.tutorial.TutorialDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.hypot

abstract class BaseBindingFragment<T : ViewDataBinding>(
    val config: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    proxyView: OrgDrawProxyView
) : BaseBeautifyFragment<T, FragmentPhotoEraserBinding>(binding, proxyView) {


    override fun createViewModel(): ProxyViewBounds {
        return getOrCreateViewModel()
    }

    /**
     * Returns the PhotoEraserViewHolder kept in the proxy's instanceStore under its class name,
     * creating and storing one on first use.
     */
    override fun getOrCreateViewModel(): BeautifyPresenter {
        val drawProxy = proxy
        val name = PhotoEraserViewHolder::class.java.name
        val holder: Any?
        if (drawProxy.cacheMap.contains(name)) {
            val existing = drawProxy.cacheMap.get(name)
            if (existing is PhotoEraserViewHolder) {
                holder = existing
            } else {
                // A different object is already stored under this key; report it and use a fresh holder
                ErrorReporter.report(
                    RuntimeException(
                        "key{" + name + "} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                            PhotoEraserViewHolder::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + existing
                    )
                )
                // This fresh holder is never stored, so the other object stays under the key and
                // each later call builds a new holder again.
                holder = PhotoEraserViewHolder(rootBinding as FragmentPhotoEraserBinding)
            }
        } else {
            val created = PhotoEraserViewHolder(rootBinding as FragmentPhotoEraserBinding)
            drawProxy.cacheMap.put(0, name, created)
            holder = created
        }
        return holder as BeautifyPresenter
    }

    override fun getDefaultPolicy(): ActionRecorder? {
        return PhotoEraserConfirmStep.INSTANCE
    }

    open fun onReset() {

    }

    /** The tool's name res, which also names its course-help page (as the body page's items give it). */
    fun getTutorialLimit(): Int {
        return config.textRes
    }

    fun getPageLimit(): Int {
        return 2
    }

    override fun loadTutorialRecords() {

        // The database read runs on IO, and the view is changed only after switching to Main, the
        // thread views must be touched on.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val context = (rootBinding as FragmentPhotoEraserBinding).root.context
            val clientIDs = TelsaTecDatabase.getDatabase(context).getStickersIdDao().getAll().map { it.className }

            withContext(Dispatchers.Main) {
                val view = bindingHolder.getTutorialView()
                if (view != null) {
                    // The tutorial view shows only when a stored id equals this fragment's title;
                    // a missing view is left alone.
                    if (clientIDs.any { it == getTitle() }) {
                        view.visibility = View.VISIBLE
                    } else {
                        view.visibility = View.GONE
                    }
                }
            }
        }
        // This runs right away, before the launched query has finished.
        super.loadTutorialRecords()
    }

    fun getType(): Int {
        return config.type
    }

    /** Redraws the page's canvas. */
    override fun invalidate() {
        proxy.invalidate()
    }

    /** True while the tool's edit uses a VIP feature (the clone tool sets it before confirming). */
    private var needVip = false

    fun setNeedVip(needVip: Boolean) {
        this.needVip = needVip
    }

    /**
     * The tool's confirm step: the page's canvas takes the view back from this tool, which
     * detaches it. Tools that render their edit into the image first call this once that is done.
     * A VIP edit of a locked tool type first offers the unlock, and the tool stays open while the
     * type stays locked.
     */
    open fun submit() {
        if (needVip && UnlockHelper.checkUnlockByTypeNoActivity(getType())) {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                if (UnlockHelper.checkUnlockSuspend(getType())) return@launch
                applyResult()
            }
            return
        }
        applyResult()
    }

    /** The head's confirm (submit button), once the page's unlock check has passed: the tool's [submit]. */
    override fun onSubmitted(view: View) {
        submit()
    }

    /** The confirm step once [submit]'s unlock check has passed: the tool hands the canvas back. */
    open fun applyResult() {
        rootBinding.proxyView.proxy = proxy
    }

    /**
     * The head's question mark was clicked: the tool's tutorial page opens. (This was joined to the
     * panel's onStart, which opened the tutorial on every attach; the body page's controllers open
     * the same page from the question mark, showTutorial.)
     */
    open fun showCourseHelp(index: Int) {
        getPageFragment()?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    /** Runs once the tool is shown on the canvas, after its content is bound and started. */
    open fun onShow() {}

    /** Runs when the tool leaves the canvas, before its pause and teardown. */
    open fun onHide() {}

    /** Runs once, after the tool's content view is first bound and started, before it is shown. */
    open fun onViewCreated() {}

    /** Enables or disables the submit button of the controller head. */
    open fun setConfirmEnabled(enabled: Boolean) {
        rootBinding.controllerHead.submitIcon.isEnabled = enabled
    }

    /** Runs on every attach, last, once the tool is shown. */
    open fun onResume() {}

    /** Runs when the tool leaves the canvas, after [onHide], before its pause and teardown. */
    open fun onStop() {}

    /** Runs after [onStop]: what the tool holds is let go. */
    open fun onRelease() {}

    /** Back was pressed while this tool shows: it is left as with cancel. */
    open fun onBackPressed() {
        onCancel()
    }

    /** The page fragment hosting the tools (null until the page binds itself). */
    fun getPageFragment(): PhotoEraserFragment? = (rootBinding as FragmentPhotoEraserBinding).fragment

    private var touchEnabled = true

    /** Whether the tool takes the canvas' touches (a tool switches it, e.g. while its editor is busy). */
    open fun isTouchEnabled(): Boolean = touchEnabled

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    private var interceptState = false

    /** Whether the tool keeps the current gesture to itself. */
    fun isInterceptState(): Boolean = interceptState

    fun setInterceptState(intercept: Boolean) {
        interceptState = intercept
    }

    /** Hides the tip popup of this tool's entry in the tool list. */
    open fun dismissPopup() {
        config.dismissPopup()
    }

    private var toolActive = false

    /** Whether the tool holds an edit to confirm: the head's submit follows it. */
    open fun setActive(active: Boolean) {
        setConfirmEnabled(active)
        if (toolActive == active) return
        toolActive = active
        onActiveChanged(active)
    }

    fun isToolActive(): Boolean = toolActive

    /** Runs when [setActive] changes the tool's active state. */
    open fun onActiveChanged(active: Boolean) {}

    /** Runs with true once the tool shows (after [onShow]) and with false when it leaves (before [onHide]). */
    open fun onVisibilityChanged(visible: Boolean) {}

    /** True while the tool's session is in a gesture. */
    open fun isBusy(): Boolean = getCurrentSession()?.isInteracting() == true

    /** The tool's one-time set-up for the page (tools call it from their init). */
    open fun setupController() {}

    /** The tool is paused while it shows: a gesture its session is in ends. */
    open fun pauseController() {
        getCurrentSession()?.onGestureEnd()
    }

    /** Alpha (0..1) of the brush/stroke preview the tool draws. */
    private var brushAlpha = 1f

    fun getBrushAlpha(): Float = brushAlpha

    fun setBrushAlpha(alpha: Float) {
        brushAlpha = alpha
    }

    /** Whether the canvas shows the ring under the finger while it is touched. */
    fun setBrushPreviewEnabled(enabled: Boolean) {
        getDrawProxyView().setTouchTracking(enabled)
    }

    fun isBrushPreviewEnabled(): Boolean = getDrawProxyView().getTouchTracking()

    private var drawing = false

    fun isDrawing(): Boolean = drawing

    /** True: the canvas hands touches to the tool's session; false: it moves and zooms the image itself. */
    fun setDrawing(drawing: Boolean) {
        this.drawing = drawing
        getDrawProxyView().enableTouch(!drawing)
        invalidate()
    }

    /** Whether the page's top toolbar stays shown while the tool is open. */
    open val isToolbarVisible: Boolean
        get() = false

    /** Whether the tool's panel lies over the canvas as a bottom sheet (true) or beside it. */
    open val isBottomSheet: Boolean
        get() = true

    /** The area (view px) the canvas fits the image into while the tool shows; a tool may change it. */
    open fun adjustBounds(bounds: RectF) {}

    private fun adjusted(bounds: Rect): Rect {
        val area = RectF(bounds)
        adjustBounds(area)
        return Rect().also { area.round(it) }
    }

    override fun onMeasure(w: Int, h: Int, visibleRect: Rect) {
        super.onMeasure(w, h, adjusted(visibleRect))
    }

    override fun onLayout(bounds: Rect) {
        super.onLayout(adjusted(bounds))
    }

    // The canvas draws and hands touches through the tool's onDraw and onTouchEvent, which default
    // to the page's image view (as the body page's controllers do).
    override fun draw(canvas: Canvas) {
        onDraw(canvas)
    }

    /** Unless compare is held, the tool's session draws the image with its edit; else the page's image. */
    override fun onDraw(canvas: Canvas) {
        if (!isPressed() && drawPreview(canvas, proxy.getDrawMatrix(), proxy.getCurrentDrawable())) return
        super.draw(canvas)
    }

    /**
     * Draws the page's image [edited] through [matrix] with the tool's edit; false leaves the page's
     * own drawing. An editor surface ([BaseCanvasView]) draws through its onDraw, any other session
     * through drawWithMatrix.
     */
    open fun drawPreview(canvas: Canvas, matrix: Matrix, edited: ImageWrapper?): Boolean {
        val session = getCurrentSession() ?: return false
        if (session is BaseCanvasView) {
            session.onDraw(canvas, matrix, edited)
            return true
        }
        return session.drawWithMatrix(canvas, matrix, edited)
    }

    override fun onTouchEvent3(event: MotionEvent): Boolean = onTouchEvent(event)

    /**
     * The session is offered each event first (onInterceptTouch). A painting session
     * ([BaseCanvasView]) gets the one-finger gestures as drags (from a down
     * inside [setTouchRect]'s area when one is set); the canvas keeps its two-finger zoom.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val session = getCurrentSession()
        // A session that takes the event itself (a picked box, a sticker) keeps it from the canvas.
        if (session != null && session.onInterceptTouch(event)) return true
        if (session is BaseCanvasView) {
            val area = touchRect
            if (event.actionMasked != MotionEvent.ACTION_DOWN || area == null ||
                area.contains(event.x.toInt(), event.y.toInt())
            ) dispatchDrag(session, event)
        }
        return super.onTouchEvent3(event) || sessionDragging
    }

    private var touchRect: Rect? = null

    /**
     * The area (view px) where a down starts the session's drag; null: anywhere. The given Rect
     * itself is kept, so a tool that later fills it in moves the area with it.
     */
    fun setTouchRect(rect: Rect?) {
        touchRect = rect
    }

    private var sessionDragging = false

    private var downX = 0f
    private var downY = 0f

    /** Whether the gesture has moved beyond the touch slop since its down. */
    private var dragMoved = false

    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    /**
     * Hands a one-finger gesture to [session] as a drag, in the tree's drag order: the down starts
     * it, moves move it, the lift ends it (onDragTransform, then onDragEnd) and the gesture ends; a
     * second finger (the canvas's pinch) or a cancel drops it. A gesture that never moved beyond the
     * touch slop is also handed over as a tap (onSingleTap) after its end.
     */
    fun dispatchDrag(session: BaseSession, event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                sessionDragging = true
                downX = event.x
                downY = event.y
                dragMoved = false
                session.onGestureStart()
                session.onDragStart(event, event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> if (sessionDragging) {
                if (!dragMoved && hypot(event.x - downX, event.y - downY) > touchSlop) dragMoved = true
                session.onDragMove(event, event.x, event.y)
            }
            MotionEvent.ACTION_UP -> if (sessionDragging) {
                sessionDragging = false
                session.onDragTransform(event, event.x, event.y)
                session.onDragEnd(event, event.x, event.y)
                session.onGestureEnd()
                if (!dragMoved) session.onSingleTap(event)
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> if (sessionDragging) {
                sessionDragging = false
                session.cancelDrag()
                session.cancel()
                session.onGestureEnd()
            }
        }
    }

    /** The session's history whose undo/redo availability the head's buttons follow while the tool shows. */
    private var observedHistory: ToggleStateSource? = null

    /** The head's undo/redo buttons follow the session's history (a painting session's painter). */
    open fun bindSessionHistory(session: BaseSession?) {
        val history = (session as? PaintSource)?.getPainter() ?: (session as? StateHistoryOwner)?.painter ?: return
        observedHistory = history
        observeStateChanges(history.getEnabledState(), history.getVisibleState())
    }

    /** The head's undo (next button): the session steps back. */
    override fun onSecondaryAction() {
        val session = getCurrentSession() ?: return
        lifecycleOwner.lifecycleScope.launch {
            (session as? ImageCacheModel.Listener)?.undo() ?: (session as? StateHistoryOwner)?.runProcessorStep()
        }
    }

    /** The head's redo (select button): the session steps forward again. */
    override fun onContentReady() {
        val session = getCurrentSession() ?: return
        lifecycleOwner.lifecycleScope.launch {
            (session as? ImageCacheModel.Listener)?.redo() ?: (session as? StateHistoryOwner)?.processAsync()
        }
    }

    override fun onAttach(view: ProxyView) {
        val firstBind = viewBinding == null
        super.onAttach(view)
        bindSessionHistory(getCurrentSession())
        if (firstBind) onViewCreated()
        onShow()
        onVisibilityChanged(true)
        onResume()
        bindingHolder.getTutorialView()?.setOnClickListener { showCourseHelp(0) }
    }

    override fun onDetach(view: ProxyView) {
        onVisibilityChanged(false)
        onHide()
        onStop()
        onRelease()
        if (drawing) setDrawing(false)
        observedHistory?.let {
            it.getEnabledState().removeObservers(lifecycleOwner)
            it.getVisibleState().removeObservers(lifecycleOwner)
        }
        observedHistory = null
        super.onDetach(view)
    }
}
