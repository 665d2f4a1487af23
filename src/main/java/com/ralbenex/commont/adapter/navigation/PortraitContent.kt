/*
 * Runs the portrait mode of ControllerNavigationView: it attaches a floating container with a
 * RecyclerView, sends the RecyclerView's touches to a sheet touch handler, and opens a
 * NavigationPopupController when the sheet is dismissed. IndicatorTheme and CanvasDrawState are
 * shared by the container, the shadow drawer and the popup. The host view calls start(), then
 * bindData, then restoreState, and calls saveState and then stop() when it switches away. In
 * hidden sheet state a shadow is drawn behind the children, and the foreground is drawn on every
 * pass using the current sheet value and consumeSum.
 */
package com.ralbenex.commont.adapter.navigation

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.material3.SheetValue
import androidx.compose.ui.geometry.Size
import androidx.recyclerview.widget.RecyclerView
import unnamed.CanvasDrawState
import unnamed.IndicatorTheme
import unnamed.ReorderableAdapterSource
import unnamed.LogUtils2
import unnamed.NavigationHost
import unnamed.SheetShadowDrawer

class PortraitContent(
    view: ControllerNavigationView
) : NavigationHost, RecyclerView.OnItemTouchListener {

    private val view: ControllerNavigationView = view
    private val context: Context = view.context
    private val dragState: IndicatorTheme = IndicatorTheme()
    private val screenMetrics: CanvasDrawState = CanvasDrawState(context)
    private val views: FloatNavigationContainer = FloatNavigationContainer(context, dragState, screenMetrics)
    private val drawer: SheetShadowDrawer = SheetShadowDrawer(dragState, screenMetrics)
    /**
     * The lambda reads the field each time it runs, so a listener set later through
     * setDropUpListener is still seen by the handler.
     */
    private val sheet: FloatNavigationTouchHandler = FloatNavigationTouchHandler(views.recyclerView) { dropUpListener }
    private val expander: NavigationPopupController = NavigationPopupController(context, dragState, screenMetrics)
    private var viewSize: Size = Size.Zero

    private var dropUpListener: ControllerNavigationView.DropUpListener? = null

    override fun drawDecoration(canvas: Canvas) {
        // The decoration under the children is drawn only while the sheet is hidden; in other
        // states drawForeground alone renders the sheet.
        if (sheet.sheetValue === SheetValue.Hidden) {
            drawer.drawWithViews(
                canvas,
                viewSize,
                sheetContainer,
                anchorView
            )
        }
    }

    /**
     * Only the container and the anchor item view may be children of the host, which is what
     * start() attaches through views.attachTo.
     */
    override fun isRecyclerView(view: View?): Boolean {
        return view === sheetContainer || view === anchorView
    }

    override fun <T> bindData(
        dataHelper: NavigationDataHelper<T>,
        dataFactory: ReorderableAdapterSource<T>,
        visibleItems: Int?,
        firstIndex: Int?
    ) {
        // The setter is passed as a callback, so the helper can install or replace the drop-up
        // listener after binding.
        dataHelper.setViewPagerHeight(
            recyclerView,
            dataFactory,
            ::setDropUpListener
        )
        views.bindItem(dataHelper, view, visibleItems, firstIndex)
    }

    /**
     * viewSize stays Size.Zero until the host reports a size, so drawing before the first layout
     * uses zero bounds.
     */
    override fun drawForeground(canvas: Canvas) =  drawer.drawWithSheetValue(
        canvas,
        viewSize,
        sheet.sheetValue,
        sheetContainer,
        anchorView,
        sheet.consumeSum,
    )

    override fun scrollToItem(target: Any) {
        views.scrollToItem(target)
    }

    /**
     * A null state is ignored, and nothing is restored when the RecyclerView has no layout
     * manager.
     */
    override fun restoreState(state: Parcelable?) {
        state?.let {
            recyclerView.layoutManager?.onRestoreInstanceState(state)
        }
    }

    /**
     * Returns null when there is no layout manager; the host then removes any stored entry for
     * this mode.
     */
    override fun saveState(): Parcelable? {
        return recyclerView.layoutManager?.onSaveInstanceState()
    }

    /**
     * Only the shared screen metrics are refreshed; bound data and sheet state are left unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        screenMetrics.update(context)
    }

    /**
     * Interception is decided entirely by the sheet handler, so its drag gestures can take the
     * stream away from the RecyclerView's own scrolling.
     */
    override fun onInterceptTouchEvent(
        rv: RecyclerView,
        e: MotionEvent
    ): Boolean {
        return sheet.onInterceptTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        sheet.onRequestDisallowInterceptTouchEvent(disallowIntercept)
    }

    override fun onSizeChanged(w: Int, h: Int) {
        viewSize = Size(w.toFloat(), h.toFloat())
    }

    override fun onTouchEvent(
        rv: RecyclerView,
        e: MotionEvent
    ) {
        sheet.onTouchEvent(e)
    }

    /**
     * Undoes bindCallbacks so the handler and popup no longer call back into this object after
     * stop().
     */
    fun clearListeners() {
        sheet.setOnStateChanged(null)
        sheet.setOnDismiss(null)
        expander.visibilityListener = null
        expander.offsetListener = null
    }

    val anchorView: View?
        get() = views.itemView

    val recyclerView: RecyclerView
        get() = views.recyclerView

    val sheetContainer: FrameLayout
        get() = views.container

    fun getViewsHolder(): FloatNavigationContainer {
        return views
    }

    fun setDropUpListener(
        dropUpListener: ControllerNavigationView.DropUpListener?
    ): PortraitContent {
        this.dropUpListener = dropUpListener
        return this
    }

    fun bindCallbacks() {
        // On every sheet state change the expand check is run against the host height, then the
        // host is redrawn so both the decoration and the foreground follow the new state.
        sheet.setOnStateChanged { _, _ ->
            sheet.checkExpandNeeded(view.height)
            view.invalidate()
        }
        // Dismissing the sheet opens the popup.
        sheet.setOnDismiss { expand() }
        // When the popup hides, the items are refreshed and an expanded sheet collapses.
        expander.visibilityListener = { isVisible ->
            if (!isVisible) {
                views.notifyItemsChanged()
                sheet.collapseIfExpanded()
            }
        }
        // Popup offsets move the sheet only while it is Expanded; in any other state they are
        // ignored.
        expander.offsetListener = callback@{ offset ->
            if (sheet.sheetValue !== SheetValue.Expanded) return@callback
            sheet.updateState(SheetValue.Expanded, offset)
            view.invalidate()
        }
    }

    /**
     * Without an installed data helper there is nothing to show, so it logs when logging is
     * enabled and returns without expanding.
     */
    private fun expand() {
        val dataHelper = view.dataHelper
        if (dataHelper == null) {
            // Log with the captured settings, then put the earlier ones back unless they changed meanwhile
            val logger = LogUtils2
            val methodCount = logger.settings().methodCount()
            val methodOffset = logger.settings().methodOffset()
            if (!logger.settings().isEnabled()) {
                return
            }
            val savedCount: Int
            val savedOffset: Int
            synchronized(logger.settings()) {
                savedCount = logger.settings().methodCount()
                savedOffset = logger.settings().methodOffset()
            }
            logger.settings().setMethodCount(methodCount)
            logger.settings().setMethodOffset(methodOffset)
            try {
                LogUtils2.d(TAG, "expand cancelled: dataHelper is null")
            } finally {
                synchronized(logger.settings()) {
                    if (logger.settings().methodCount() == methodCount && logger.settings().methodOffset() == methodOffset) {
                        logger.settings().setMethodCount(savedCount)
                        logger.settings().setMethodOffset(savedOffset)
                    }
                }
            }
            return
        }
        // Log with the captured settings, then put the earlier ones back unless they changed meanwhile
        val logger = LogUtils2
        val methodCount = logger.settings().methodCount()
        val methodOffset = logger.settings().methodOffset()
        if (logger.settings().isEnabled()) {
            val savedCount: Int
            val savedOffset: Int
            synchronized(logger.settings()) {
                savedCount = logger.settings().methodCount()
                savedOffset = logger.settings().methodOffset()
            }
            logger.settings().setMethodCount(methodCount)
            logger.settings().setMethodOffset(methodOffset)
            try {
                LogUtils2.d(TAG, "expand called", dataHelper)
            } finally {
                synchronized(logger.settings()) {
                    if (logger.settings().methodCount() == methodCount && logger.settings().methodOffset() == methodOffset) {
                        logger.settings().setMethodCount(savedCount)
                        logger.settings().setMethodOffset(savedOffset)
                    }
                }
            }
        }
        // The sheet is expanded first, so the popup is shown with the sheet's current consumeSum
        // and the current sizes of the host, list and container.
        sheet.expand()
        expander.show(
            view,
            view.width,
            view.height,
            recyclerView.height,
            dataHelper,
            sheet.consumeSum,
            sheetContainer.height
        )
    }

    /**
     * The host's existing children are cleared before the portrait views are attached; those views
     * pass checkChildAllowed because the host has already set this delegate as current.
     */
    override fun start() {
        view.removeAllViews()
        // A ViewGroup skips onDraw unless this flag is cleared, and the shadow decoration depends
        // on onDraw.
        view.setWillNotDraw(false)
        views.attachTo(view)
        recyclerView.addOnItemTouchListener(this)
        sheetContainer.outlineProvider = drawer.outlineProvider
        // The container is clipped to the drawer's outline, so its content follows the drawn sheet
        // shape.
        sheetContainer.clipToOutline = true
        bindCallbacks()
        // Height becomes WRAP_CONTENT only when layout params already exist; otherwise they are
        // left unset.
        view.layoutParams?.also {
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * The popup is dismissed only while the sheet is Expanded, and callbacks are cleared
     * afterwards, so any listener the dismissal fires still reaches this object.
     */
    override fun stop() {
        if (sheet.sheetValue === SheetValue.Expanded) {
            expander.dismiss()
        }
        clearListeners()
    }

    companion object {
        const val TAG = "PortraitContent"
    }
}
