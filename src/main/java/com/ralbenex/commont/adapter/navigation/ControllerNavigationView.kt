/*
 * Hosts a navigation strip that hands its content, drawing, sizing and child views to one
 * NavigationHost chosen by the adaptive-UI mode: 0 selects PortraitContent and 1 selects
 * NavigationRecyclerHost. A single NavigationDataHelper is installed once through initDataHelper,
 * and each delegate is bound to it when it becomes current or, if it is already current, when the
 * helper is installed. On every switch the outgoing delegate's Parcelable state is saved and
 * stopped, and the incoming one is started, sized, bound and then restored from savedStates. Only
 * views the current delegate recognises may be added as children.
 */
package com.ralbenex.commont.adapter.navigation

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.collection.MutableIntObjectMap
import unnamed.AdaptiveUiListener
import unnamed.AppFeatures
import unnamed.ErrorThrower4
import unnamed.ReorderableAdapterSource
import unnamed.LogUtils2
import unnamed.NavigationHost
import unnamed.StateChecks2
import unnamed.ViewTreeUtils

class ControllerNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes), AdaptiveUiListener {

    /**
     * The delegate currently in charge; null until the first supported mode arrives, so every
     * forwarding call below is a no-op until then.
     */
    private var contentDelegate: NavigationHost? = null
    /**
     * Readable from outside because the public inline findData reads it, and PortraitContent reads
     * it when expanding; it is written only once, by initDataHelper.
     */
    var dataHelper: NavigationDataHelper<*>? = null
        private set

    private val attachHelper = ViewTreeUtils.install(this, this)
    /**
     * The two values given to initDataHelper are kept so that any later delegate is bound with the
     * same values.
     */
    private var initialVisibleIndex: Int? = null
    private var updateCounter: Int? = null
    /**
     * Starts at -1 so that the first call with 0 or 1 always differs and builds a delegate.
     */
    private var currentMode: Int = -1
    /**
     * Saved delegate states keyed by the index from getDelegateIndex (0 or 1), so each mode gets
     * back its own state when it returns.
     */
    private val savedStates = MutableIntObjectMap<Parcelable>()


    /**
     * Every child is laid out in one row, and children may draw outside their bounds.
     */
    init {
        orientation = HORIZONTAL
        clipChildren = false
    }

    override fun onAdaptiveUiValuesChanged(newAdaptiveUiValues: Int) {
        // Repeating the current mode keeps the existing delegate and its state.
        if (newAdaptiveUiValues == currentMode) return
        // The mode is recorded before the switch is checked, so an unsupported value such as 5 is
        // stored, the old delegate stays in place, and a second 5 returns at the check above
        // without logging.
        currentMode = newAdaptiveUiValues
        val newContent = when (newAdaptiveUiValues) {
            0 -> PortraitContent(this)
            1 -> NavigationRecyclerHost(this)
            else -> {
                Log.w(TAG, "Unsupported adaptiveUiValues: $newAdaptiveUiValues")
                return
            }
        }
        setContentDelegate(newContent)
    }

    /**
     * Maps a delegate back to its savedStates key; any other NavigationHost gets -1, which
     * saveState and restoreState only log.
     */
    private fun getDelegateIndex(delegate: NavigationHost) = when (delegate) {
        is PortraitContent -> 0
        is NavigationRecyclerHost -> 1
        else -> -1
    }

    /**
     * Called when initDataHelper runs a second time: debug builds fail through StateChecks2, while
     * other builds only warn and keep the first helper.
     */
    private fun checkNotInstalled() {
        if (AppFeatures.isDebugBuildCached()) {
            StateChecks2.fail("NavigationDataFactory has already been installed.")
        } else {
            Log.w(TAG, "NavigationDataFactory has already been installed.")
        }
    }

    /**
     * The field is set before start(), so views the new delegate attaches inside start() already
     * pass checkChildAllowed against the new delegate.
     */
    private fun setContentDelegate(delegate: NavigationHost) {
        contentDelegate?.let {
            // State is captured before stop(), while the old delegate still holds its views.
            saveState(it)
            it.stop()
        }
        contentDelegate = delegate
        delegate.start()
        // If the view is already laid out, no new onSizeChanged arrives for the same size, so the
        // current size is pushed here; before the first layout it arrives through onSizeChanged
        // instead.
        if (width > 0 && height > 0) {
            delegate.onSizeChanged(width, height)
        }
        // Does nothing when no helper is installed yet; initDataHelper binds later in that case.
        bindContent(delegate, dataHelper, initialVisibleIndex, updateCounter)
        // Restoring comes last, after the delegate has started and been bound.
        restoreState(delegate)
    }

    fun <T> initDataHelper(
        dataFactory: ReorderableAdapterSource<T>,
        firstvalue: Int? = null,
        secondvalue: Int? = null,
        itemListener: NavigationDataHelper.NavigationItemListener<T>
    ): ControllerNavigationView {
        // A second call leaves the first helper and both stored values unchanged and ignores the
        // new arguments.
        if (dataHelper != null) checkNotInstalled()
        else {
            dataHelper = NavigationDataHelper<T>(context).apply {
                itemListener(itemListener)
                navigationDataFactory(dataFactory)
            }
            initialVisibleIndex = firstvalue
            updateCounter = secondvalue
            // Binds at once only if a delegate already exists; otherwise setContentDelegate binds
            // when the first mode arrives.
            contentDelegate?.let { bindContent(it, dataHelper, initialVisibleIndex, updateCounter) }
        }
        return this
    }

    /**
     * Tells the helper which mode is active without the second flag, then binds the delegate only
     * when the helper has a data factory. The two integers are forwarded in the order they are
     * received: in both callers initialVisibleIndex goes third and updateCounter fourth.
     */
    private fun <T> bindContent(
        delegate: NavigationHost,
        dataHelper: NavigationDataHelper<T>?,
        secondvalue: Int?,
        firstvalue: Int?
    ) {
        dataHelper?.let {
            it.setMode(getDelegateIndex(delegate), false)
            val dataFactory = it.getDataFactory()
            if (dataFactory != null) {
                delegate.bindData(it, dataFactory, secondvalue, firstvalue)
            }
        }
    }

    private fun restoreState(delegate: NavigationHost) {
        val index = getDelegateIndex(delegate)
        if (index == -1) {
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
                    LogUtils2.w(TAG, "restoreState: adaptiveUiValues is UNDEFINED", logger)
                } finally {
                    synchronized(logger.settings()) {
                        if (logger.settings().methodCount() == methodCount && logger.settings().methodOffset() == methodOffset) {
                            logger.settings().setMethodCount(savedCount)
                            logger.settings().setMethodOffset(savedOffset)
                        }
                    }
                }
            }
        } else {
            try {
                // remove() both reads and discards the entry, so a saved state is applied at most
                // once; when no state is stored, nothing is restored.
                savedStates.remove(index)?.also(delegate::restoreState)
            } catch (ex: Exception) {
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
                        LogUtils2.e(TAG, "restoreState failed, adaptiveUiValues: $index", ex)
                    } finally {
                        synchronized(logger.settings()) {
                            if (logger.settings().methodCount() == methodCount && logger.settings().methodOffset() == methodOffset) {
                                logger.settings().setMethodCount(savedCount)
                                logger.settings().setMethodOffset(savedOffset)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exceptions from the delegate are caught and logged so that a switch can still go on to stop
     * the old delegate and start the new one.
     */
    private fun saveState(delegate: NavigationHost) {
        val index = getDelegateIndex(delegate)
        if (index == -1) {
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
                    LogUtils2.w(TAG, "saveState: adaptiveUiValues is UNDEFINED", logger)
                } finally {
                    synchronized(logger.settings()) {
                        if (logger.settings().methodCount() == methodCount && logger.settings().methodOffset() == methodOffset) {
                            logger.settings().setMethodCount(savedCount)
                            logger.settings().setMethodOffset(savedOffset)
                        }
                    }
                }
            }
        } else {
            try {
                val state = delegate.saveState()
                if (state != null) {
                    savedStates.put(index, state)
                } else {
                    // A null state clears any older entry, so a stale state is never restored
                    // later.
                    savedStates.remove(index)
                }
            } catch (ex: Exception) {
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
                        LogUtils2.e(TAG, "saveState failed, adaptiveUiValues: $index", ex)
                    } finally {
                        synchronized(logger.settings()) {
                            if (logger.settings().methodCount() == methodCount && logger.settings().methodOffset() == methodOffset) {
                                logger.settings().setMethodCount(savedCount)
                                logger.settings().setMethodOffset(savedOffset)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only asks the current delegate to scroll to the target; nothing happens before a delegate
     * exists.
     */
    fun setData(target: Any): ControllerNavigationView {
        contentDelegate?.scrollToItem(target)
        return this
    }

    /**
     * Inline and reified so T can be checked at run time. The current item is tested first and
     * wins if it matches; otherwise the first matching entry in the list is returned, and null is
     * returned when there is no helper or no match.
     */
    inline fun <reified T : Any> findData(crossinline block: (T) -> Boolean): T? {
        val dataHelper = dataHelper ?: return null
        val selected = dataHelper.getCurrentItem()
        if (selected is T && block(selected)) {
            return selected
        }
        return dataHelper.getDataList()
            .asSequence()
            .filterIsInstance<T>()
            .firstOrNull(block)
    }

    /**
     * Lets the portrait sheet ask whether it should open upward; PortraitContent passes its setter
     * to the data helper in bindData.
     */
    interface DropUpListener {
        fun isDropUp(): Boolean
        fun setDropUp(dropUp: Boolean)
    }

    private fun checkChildAllowed(child: View?) {
        // Before any delegate exists every child is accepted; afterwards every addView overload
        // below rejects views the delegate does not recognise by throwing.
        contentDelegate?.let {
            if (!it.isRecyclerView(child)) {
                ErrorThrower4.throwIllegalArgument(
                    "View is not allowed to be added to ControllerNavigationView. child: ",
                    child,
                    ", contentDelegate: ",
                    it
                )
            }
        }
    }

    override fun addView(child: View?) {
        checkChildAllowed(child)
        super.addView(child)
    }

    override fun addView(child: View?, index: Int) {
        checkChildAllowed(child)
        super.addView(child, index)
    }

    override fun addView(child: View?, width: Int, height: Int) {
        checkChildAllowed(child)
        super.addView(child, width, height)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        checkChildAllowed(child)
        super.addView(child, index, params)
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        checkChildAllowed(child)
        super.addView(child, params)
    }

    /**
     * attachHelper is activated only while the view is attached and deactivated on detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachHelper.activate()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        contentDelegate?.onConfigurationChanged(newConfig)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachHelper.deactivate()
    }

    /**
     * Decorations are drawn after the children, which is why onDraw is used rather than
     * dispatchDraw; it only runs if draw is enabled, which PortraitContent.start does.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        contentDelegate?.drawDecoration(canvas)
    }

    override fun onDrawForeground(canvas: Canvas) {
        super.onDrawForeground(canvas)
        contentDelegate?.drawForeground(canvas)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * The delegate receives every later size change; the first size after a switch is pushed by
     * setContentDelegate.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        contentDelegate?.onSizeChanged(w, h)
    }

    companion object {
        const val TAG = "ControllerNavigationView"
    }
}
