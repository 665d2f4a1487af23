/*
 * Derives a display rectangle as the container size minus the window insets, and tells listeners
 * when it changes. Each setter or update records change flags through scheduleUpdate. Flags gather
 * in pendingFlags until size and density have both been recorded once. The rect is then recomputed
 * and reported with the gathered flags, and pendingFlags is cleared. Listeners are notified only
 * when the rect actually differs, and the listener set is guarded by a lock on itself.
 */
package unnamed

import androidx.collection.mutableScatterSetOf
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

/**
 * 显示窗口矩形
 *
 *  整个画布区域不包括边距和状态栏
 */
class ContainerSizeHelper() {

    /**
     * Bit values are combined with or, so one callback can report several changes; for example,
     * size plus density gives 5.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ChangeFlags {

        companion object {

            /**
             * 长宽是否变化
             */
            const val FLAG_SIZE = 1

            /**
             * 窗口是否改变
             */
            const val FLAG_INSETS = 2

            /**
             * 密度是否改变
             */
            const val FLAG_DENSITY = 4

            /**
             * 布局方向是否改变
             */
            const val FLAG_DIRECTION = 8
        }

    }

    interface SizeChangeListener {

        /**
         * 变化回调
         *
         * @param flags 变化标志
         * @param oldRect 旧的矩形区域
         * @param newRect 新的矩形区域
         */
        fun onRectChange(
            flags: Int, oldRect: IntRect,
            newRect: IntRect
        )

    }

    /**
     * 已设置过的参数标志
     */
    private var readyFlags = 0

    /**
     * 已经挂起的标志
     */
    private var pendingFlags = 0
    /**
     * Set to true the first time the required flags are all present, and never reset; after that
     * every scheduled update recalculates.
     */
    private var hasFirstRequest = false

    // 原始值
    /**
     * 容器尺寸
     */
    private var containerSize = IntSize.Zero

    /**
     * 窗口边距
     */
    private var windowInsets = WindowInsets(0, 0, 0, 0)

    /**
     * 密度
     */
    private var density: Density = Density(1f, 1f)

    /**
     * 布局方向
     */
    private var layoutDirection = LayoutDirection.Ltr

    /**
     * 首次计算前必须设置过的参数标志
     */
    private val requiredFlags =
        ChangeFlags.FLAG_SIZE or ChangeFlags.FLAG_DENSITY

    // 计算结果
    /**
     * 初始化一个空的矩形
     */
    private var displayRect = IntRect.Zero

    // 监听器属性
    private val pendingListeners = mutableScatterSetOf<SizeChangeListener>()
    /**
     * Guarded by synchronized(listeners); notification iterates the pendingListeners snapshot
     * instead.
     */
    private val listeners = mutableScatterSetOf<SizeChangeListener>()

    /**
     * 添加一个监听器
     *
     * @param listener 监听器实例
     * @return true 如果添加成功，false 如果监听器已经存在
     */
    fun addListener(listener: SizeChangeListener): Boolean {
        return synchronized(listeners) { listeners.add(listener) }
    }

    /**
     * 移除一个监听器
     *
     * @param listener 监听器实例
     * @return true 如果移除成功，false 如果监听器不存在
     */
    fun removeListener(listener: SizeChangeListener): Boolean {
        return synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * 更新布局信息
     */
    fun update(
        size: IntSize? = null,
        insets: WindowInsets? = null,
        density: Density? = null,
        direction: LayoutDirection? = null,
        force: Boolean = false
    ) {
        // A parameter that is null or equal to the stored value adds no flag, so a call with
        // nothing new schedules nothing.
        var changedFlags = 0

        if (size != null && containerSize != size) {
            containerSize = size
            changedFlags = changedFlags or ChangeFlags.FLAG_SIZE
        }

        if (insets != null && windowInsets != insets) {
            windowInsets = insets
            changedFlags = changedFlags or ChangeFlags.FLAG_INSETS
        }

        if (density != null && this.density != density) {
            this.density = density
            changedFlags = changedFlags or ChangeFlags.FLAG_DENSITY
        }

        if (direction != null && layoutDirection != direction) {
            layoutDirection = direction
            changedFlags = changedFlags or ChangeFlags.FLAG_DIRECTION
        }

        // Force replaces the flags with all four (15), so a recalculation runs even without a
        // value change; listeners still hear of it only if the rect differs.
        if (force) {
            changedFlags = ChangeFlags.FLAG_SIZE or ChangeFlags.FLAG_INSETS or
                    ChangeFlags.FLAG_DENSITY or ChangeFlags.FLAG_DIRECTION
        }

        if (changedFlags != 0) {
            scheduleUpdate(changedFlags)
        }
    }

    fun isReadyToCalculate(): Boolean {
        if (hasFirstRequest) {
            return true
        }

        // Example: after only a size change, readyFlags is 1, and 1 and 5 is 1, not 5, so nothing
        // is computed yet. An equal value records no flag, so readiness needs a density that
        // differs from the initial Density(1f, 1f), or a forced update.
        val ready = (readyFlags and requiredFlags) == requiredFlags
        if (ready) {
            hasFirstRequest = true
            LogUtils2.d2("ContainerSizeHelper", "allowCalculateDisplayRect: first request parameters ready")
        }
        return ready
    }

    /**
     * 重新计算显示矩形并通知监听器
     *
     * @param density 屏幕密度
     * @param changeFlags 变更标志，表示哪些参数发生了变化
     */
    fun recalculateDisplayRect(density: Density, changeFlags: Int) {

        // 计算显示矩形：容器大小减去安全区域
        val left = windowInsets.getLeft(density, layoutDirection)
        // Insets are turned into pixels with the given density, and with the layout direction for
        // left and right. Example: a 1080x2400 container with a top inset of 100 and a bottom
        // inset of 50 gives (0, 100, 1080, 2350).
        val top = windowInsets.getTop(density)
        val right = containerSize.width - windowInsets.getRight(density, layoutDirection)
        val bottom = containerSize.height - windowInsets.getBottom(density)
        var newDisplayRect = IntRect(left, top, right, bottom)

        // 如果无效则设为 ZERO
        if (newDisplayRect.isEmpty) {
            // Insets larger than the container, or a zero size before layout, give left >= right
            // or top >= bottom; such a rect is stored as IntRect.Zero, so listeners see one empty
            // value.
            newDisplayRect = IntRect.Companion.Zero
        }

        // 如果矩形没有变化则直接返回
        if (displayRect != newDisplayRect) {
            // The old value is captured before assignment so listeners receive both.
            val oldDisplayRect = displayRect
            displayRect = newDisplayRect
            notifyListeners(changeFlags, oldDisplayRect, newDisplayRect)
        }
    }

    /**
     * 通知所有监听器显示矩形已更改
     *
     * @param changeFlags 变更标志，表示哪些参数发生了变化
     * @param oldDisplayRect 旧的显示矩形
     * @param newDisplayRect 新的显示矩形
     */
    private fun notifyListeners(
        changeFlags: Int,
        oldDisplayRect: IntRect,
        newDisplayRect: IntRect
    ) {

        // 将监听器复制到待处理集合中，避免在通知过程中修改集合导致的问题
        synchronized(listeners) {
            // The snapshot is taken under the lock and the callbacks run outside it, so a listener
            // may add or remove listeners without touching the set being iterated.
            pendingListeners.clear()
            pendingListeners.addAll(listeners)
        }

        // 逐个通知监听器
        pendingListeners.forEach { listener ->
            listener.onRectChange(changeFlags, oldDisplayRect, newDisplayRect)
        }

    }

    /**
     * 记录变更标志，参数就绪后重新计算显示矩形
     *
     * @param flag 变更标志，表示哪些参数发生了变化
     */
    fun scheduleUpdate(flag: Int) {
        // Flags gather here while parameters are still missing. Example: insets (2) arrive first,
        // then size (1), then density (4); the first calculation reports 7.
        pendingFlags = pendingFlags or flag
        // readyFlags is never cleared, so a parameter counts as set from its first recorded change
        // onward.
        readyFlags = readyFlags or flag

        // 检查是否可以计算显示矩形
        if (!isReadyToCalculate()) {
            return
        }

        recalculateDisplayRect(density, pendingFlags)
        // Cleared only after a calculation, so flags from calls made before readiness still reach
        // listeners.
        pendingFlags = 0
    }

    /**
     * 获取当前容器尺寸
     *
     * @return 容器的尺寸
     */
    fun getContainerSize(): IntSize {
        return containerSize
    }

    /**
     * 获取当前布局密度
     *
     * @return 当前的布局密度
     */
    fun getDensity(): Density {
        return density
    }

    /**
     * 获取显示矩形
     *
     *  不包括 padding 和 status bar 的区域
     *
     * @return 显示矩形
     */
    fun getDisplayRect(): IntRect {
        return displayRect
    }

    /**
     * 获取当前窗口插入边距
     *
     * @return 窗口插入边距
     */
    fun getWindowInsets(): WindowInsets {
        return windowInsets
    }

    /**
     * 获取当前布局方向
     *
     * @return 布局方向
     */
    fun getLayoutDirection(): LayoutDirection {
        return layoutDirection
    }

    /**
     * 获取插入边距矩形
     *
     * @return 插入边距矩形
     */
    fun getInsetsRect(): IntRect {
        // Unlike the display rect, this holds the four inset sizes in pixels, not coordinates; for
        // example, a 50 px bottom inset gives bottom = 50.
        val left = windowInsets.getLeft(this.density, this.layoutDirection)
        val top = windowInsets.getTop(this.density)
        val right = windowInsets.getRight(this.density, this.layoutDirection)
        val bottom = windowInsets.getBottom(this.density)
        return IntRect(left, top, right, bottom)
    }

    /**
     * 设置容器尺寸
     *
     * @param containerSize 容器尺寸
     */
    fun setContainerSize(containerSize: IntSize) {
        // The same rule as update applies here: an equal value records no flag.
        if (this.containerSize != containerSize) {
            this.containerSize = containerSize
            scheduleUpdate(ChangeFlags.FLAG_SIZE)
        }
    }

    /**
     * 设置密度
     *
     * @param density 屏幕密度
     */
    fun setDensity(density: Density) {
        if (this.density != density) {
            this.density = density
            scheduleUpdate(ChangeFlags.FLAG_DENSITY)
        }
    }

    /**
     * 设置窗口插入边距
     *
     * @param insets 窗口插入边距
     */
    fun setWindowInsets(insets: WindowInsets) {
        if (this.windowInsets != insets) {
            this.windowInsets = insets
            scheduleUpdate(ChangeFlags.FLAG_INSETS)
        }
    }

    /**
     * 设置布局方向
     *
     * @param direction 布局方向
     */
    fun setLayoutDirection(direction: LayoutDirection) {
        if (this.layoutDirection != direction) {
            this.layoutDirection = direction
            scheduleUpdate(ChangeFlags.FLAG_DIRECTION)
        }
    }

}
