/*
 * Edits and draws four tone curves held in a CurveSet, one of which is selected at a time. Pointer
 * gestures, selectPoint, tryCommit and applySnapshot change the curves and then refresh a cached
 * ToneCurveParameter snapshot. They report changes through EditorCallback and the onChanged
 * callback, and mark changed curve types in stateFlow, which observeState turns into a Flow.
 * setBounds must receive a non-empty Rect before anything is drawn, and the first such Rect also
 * builds the initial snapshot.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ToneCurveManager(private val settings: GridTheme = GridTheme()) {

    private val curves = CurveSet()
    /**
     * Stays empty until setBounds is called, and drawGrid and drawGuides do nothing while it is
     * empty.
     */
    private var bounds: Rect = Rect.Zero

    /**
     * A null value means the next getOrCreateSnapshot rebuilds it from the curves; setCurveType
     * and selectPoint only update it when it is non-null.
     */
    private var curveSnapshot: ToneCurveParameter? = null
    private var onChanged: (() -> Unit)? = null
    private var changeListener: EditorCallback? = null

    /**
     * Given a curve type, the lambda supplies that curve's normalized offsets; setFlags and
     * selectAll mark types for awaitCurve to report.
     */
    private val stateFlow = ToneCurveController3 { type ->
        curves.getCurveByType(type).getNormalizedOffsets()
    }

    /**
     * Passed to the curve during a drag and invoked as it moves, so it can flag the dragged curve
     * and trigger redraws.
     */
    private val deferredUpdate = DeferredUpdate()

    val currentCurve: PageIndicatorDragController
        get() = curves.getCurveByType(curveType)

    val curveType: Int
        get() = curves.getSelectedCurve()

    val snapshot: ToneCurveParameter
        get() = getOrCreateSnapshot()

    // Each pending curve change is awaited in turn and emitted.
    fun observeState(): Flow<ToneCurveItem> = flow {
        // The loop never ends by itself and stops only when the collector is cancelled; null
        // results are skipped.
        while (true) {
            stateFlow.awaitCurve()?.let { emit(it) }
        }
    }

    /**
     * 通俗中文注释：
     * 等待一次完整的「点击选中或拖动」手势。
     * - 方法名：awaitTapSelection
     * - 外部依赖：AwaitPointerEventScope、PageIndicatorDragController、ToneCurveParameter、ToneCurveController3。
     * - 影响范围：会改变当前点选中状态，并可能更新结果流和实时回调。
     */
    suspend fun AwaitPointerEventScope.awaitTapSelection() {
        awaitFirstDown(pass = PointerEventPass.Initial)
        // The pre-gesture snapshot gives the listener a before value and lets a cancelled gesture
        // be rolled back.
        val old = getOrCreateSnapshot()
        // The curve is captured once, so the whole gesture acts on the curve selected at
        // touch-down.
        val curve = currentCurve

        try {
            // Records the current type so that updates during the drag flag this curve.
            deferredUpdate.markPending()
            val beforeSelect = curve.selectedIndex
            val movedValue = with(curve) { awaitPressAndDrag(deferredUpdate) }
            deferredUpdate.clearPending()
            if (movedValue) {
                val current = createSnapshot()
                setSnapshot(current)
                changeListener?.onParameterChanged(old, current)
            }
            val afterSelect = curve.selectedIndex
            // A changed selection without a move still needs a new snapshot, because the cached
            // one holds the old index; after a move the snapshot already has it.
            if (beforeSelect != afterSelect) {
                if (!movedValue) setSnapshot(createSnapshot())
                changeListener?.onPointCountChanged(curve.type, beforeSelect, afterSelect)
            }
        } catch (e: CancellationException) {
            deferredUpdate.clearPending()
            applySnapshot(old)
            throw e
        }
    }

    fun isPointSelected(): Boolean = currentCurve.hasMiddleSelection()

    fun setCurveType(type: Int) {
        selectCurveType(type)
        // Only the active type is patched, and stateFlow is not flagged.
        curveSnapshot = curveSnapshot?.copy(
            activeCurveType = type
        )
        notifyChanged()
    }

    fun selectPoint(index: Int) {
        val curve = currentCurve
        // Choosing the already selected index does nothing: no log and no callback.
        if (curve.selectedIndex == index) return
        curve.selectedIndex = index
        // All four indexes are copied from the curves, not only the current one, so the cache
        // matches every curve.
        curveSnapshot = curveSnapshot?.copy(
            rgbSelectedPointIndex = curves.curveOne.selectedIndex,
            redSelectedPointIndex = curves.curveTwo.selectedIndex,
            greenSelectedPointIndex = curves.curveFour.selectedIndex,
            blueSelectedPointIndex = curves.curveEight.selectedIndex
        )
        // 日志输出期间临时设置堆栈参数，结束后若未被改动则恢复
        val offset = Logger3.config.stackOffset
        val depth = Logger3.config.stackDepth
        if (Logger3.config.isEnabled) {
            val previousOffset: Int
            val previousDepth: Int
            synchronized(Logger3.config) {
                previousOffset = Logger3.config.stackOffset
                previousDepth = Logger3.config.stackDepth
            }
            Logger3.config.stackOffset = offset
            Logger3.config.stackDepth = depth
            try {
                Logger3.e("Selected point index changed: curveType=$curveType, newIndex=$index", curveSnapshot)
            } finally {
                synchronized(Logger3.config) {
                    if (Logger3.config.stackOffset == offset && Logger3.config.stackDepth == depth) {
                        Logger3.config.stackOffset = previousOffset
                        Logger3.config.stackDepth = previousDepth
                    }
                }
            }
        }
        notifyChanged()
    }

    /**
     * 通俗中文注释：
     * 尝试把当前选中点吸附到最近位置并提交快照。
     * - 方法名：tryCommit
     * - 外部依赖：PageIndicatorDragController 的 snapToSelected。
     * - 影响范围：当成功吸附时会刷新快照、推送结果流并触发实时回调。
     */
    fun tryCommit(): Boolean {
        val old = getOrCreateSnapshot()
        // Returns false when nothing was snapped, in which case the snapshot, listener and flow
        // are left alone.
        val committed = currentCurve.snapToSelected()
        if (committed) {
            val current = createSnapshot()
            setSnapshot(current)
            changeListener?.onParameterChanged(old, current)
            // Flags the current type so observeState emits this curve's new offsets.
            stateFlow.setFlags(curveType)
            notifyChanged()
        }
        return committed
    }

    fun draw(scope: DrawScope) {
        drawGrid(scope)

        for (curve in listOf(
            curves.curveOne,
            curves.curveTwo,
            curves.curveFour,
            curves.curveEight
        )) {
            // A curve being dragged is skipped here; the current curve is drawn again after the
            // guide line, so it ends up on top.
            if (!curve.dragging) {
                with(curve) { scope.drawTrack() }
            }
        }

        drawGuides(scope)

        with(currentCurve) { scope.drawTrack() }
    }

    fun drawGuides(scope: DrawScope) {
        if (bounds.isEmpty) return
        val style = currentCurve.style
        val lineWidth = with(scope) { style.curveWidth.toPx() }
        val borderWidth = with(scope) { style.curveBorderWidth.toPx() }
        // The border pass draws the diagonal wider by borderWidth on each side at half the border
        // colour's alpha, so a band shows around the gray line drawn next.
        if (borderWidth > 0f) {
            scope.drawLine(
                color = style.curveBorderColor.copy(alpha = style.curveBorderColor.alpha * 0.5f),
                start = Offset(bounds.left, bounds.bottom),
                end = Offset(bounds.right, bounds.top),
                strokeWidth = lineWidth + borderWidth * 2f
            )
        }
        scope.drawLine(
            color = Color.Gray.copy(alpha = 0.5f),
            start = Offset(bounds.left, bounds.bottom),
            end = Offset(bounds.right, bounds.top),
            strokeWidth = lineWidth
        )
    }

    fun drawGrid(scope: DrawScope) {
        if (bounds.isEmpty) return
        // With lineCount 3 and a width of 400, columnWidth is 400 / 4 = 100, so inner lines fall
        // at 100, 200 and 300 from the left.
        val lineCount = settings.splitLineCount
        val availableWidth = (bounds.right - bounds.left)
        val availableHeight = (bounds.bottom - bounds.top)
        val columnWidth = availableWidth / (lineCount + 1f)
        val rowHeight = availableHeight / (lineCount + 1f)
        // The shadow lines are drawn first and wider by splitLineShadowWidthOffset, so the plain
        // lines sit on top of them.
        drawGridLines(
            scope = scope,
            color = settings.splitLineShadowColor,
            strokeWidth = with(scope) { settings.splitLineWidth.toPx() } + settings.splitLineShadowWidthOffset,
            columnWidth = columnWidth,
            rowHeight = rowHeight,
            lineCount = lineCount
        )
        drawGridLines(
            scope = scope,
            color = settings.splitLineColor,
            strokeWidth = with(scope) { settings.splitLineWidth.toPx() },
            columnWidth = columnWidth,
            rowHeight = rowHeight,
            lineCount = lineCount
        )
        // The border is drawn the same way: first a wider shadow stroke, then the border stroke on
        // top.
        scope.drawRect(
            color = settings.borderShadowColor,
            topLeft = bounds.topLeft,
            size = bounds.size,
            style = Stroke(
                width = with(scope) { settings.borderWidth.toPx() } + settings.borderShadowWidthOffset
            )
        )
        scope.drawRect(
            color = settings.borderColor,
            topLeft = bounds.topLeft,
            size = bounds.size,
            style = Stroke(width = with(scope) { settings.borderWidth.toPx() })
        )
    }

    /**
     * Only replaces the cached value; the curves, the flow and the callbacks are not touched.
     */
    fun setSnapshot(snapshot: ToneCurveParameter?) {
        curveSnapshot = snapshot
    }

    fun setOnChanged(callback: (() -> Unit)?) {
        onChanged = callback
    }

    fun setChangeListener(listener: EditorCallback?) {
        changeListener = listener
    }


    /**
     * 通俗中文注释：
     * 根据任意框架快照更新所有曲线与缓存。
     * - 方法名：applySnapshot
     * - 外部依赖：曲线的 setNormalizedOffsets、notifyChanged、createSnapshot。
     * - 影响范围：覆盖全部曲线与选中点；存在变动则推送结果流；可选同步回调。
     */
    fun applySnapshot(snapshot: ToneCurveParameter?, isNotifyListener: Boolean = false) {
        // When the snapshot is null, every curve is reset, and the following getOrCreateSnapshot
        // rebuilds the cache from the reset curves.
        val old = getOrCreateSnapshot()
        curveSnapshot = snapshot
        if (snapshot == null) {
            curves.curveOne.resetOffsets()
            curves.curveTwo.resetOffsets()
            curves.curveFour.resetOffsets()
            curves.curveEight.resetOffsets()
        } else {
            // The active type is set before the offsets, so currentCurve refers to the snapshot's
            // curve from here on.
            selectCurveType(snapshot.activeCurveType)
            curves.curveOne.setNormalizedOffsets(snapshot.rgb)
            curves.curveTwo.setNormalizedOffsets(snapshot.red)
            curves.curveFour.setNormalizedOffsets(snapshot.green)
            curves.curveEight.setNormalizedOffsets(snapshot.blue)
            curves.curveOne.selectedIndex = snapshot.rgbSelectedPointIndex
            curves.curveTwo.selectedIndex = snapshot.redSelectedPointIndex
            curves.curveFour.selectedIndex = snapshot.greenSelectedPointIndex
            curves.curveEight.selectedIndex = snapshot.blueSelectedPointIndex
        }
        // Only a change in curve content flags all types in stateFlow, while onChanged is called
        // in every case.
        val isSame = old.hasSameCurves(getOrCreateSnapshot())
        if (!isSame) {
            stateFlow.selectAll()
        }
        if (isNotifyListener && !isSame) {
            changeListener?.onParameterChanged(old, getOrCreateSnapshot())
        }
        notifyChanged()
    }

    fun setBounds(newBounds: Rect) {
        // An equal Rect returns early, with no rescaling and no callback.
        if (newBounds == bounds) return
        val old = bounds
        bounds = newBounds
        val oldEmpty = old.isEmpty
        for (curve in listOf(
            curves.curveOne,
            curves.curveTwo,
            curves.curveFour,
            curves.curveEight,
        )) {
            // On the first non-empty Rect the curves take the bounds directly. Later resizes read
            // the normalized offsets first and reapply them, so a point halfway across a 400-wide
            // box stays halfway across an 800-wide one.
            if (oldEmpty) {
                curve.updateBounds(bounds)
            } else {
                val previous = curve.getNormalizedOffsets()
                curve.setBounds(bounds)
                curve.setNormalizedOffsets(previous)
            }
        }
        // The first layout selects index 0 on the current curve and replaces any cached snapshot
        // with one built from the laid-out curves.
        if (oldEmpty) {
            currentCurve.selectedIndex = 0
            curveSnapshot = createSnapshot()
            stateFlow.selectAll()
        }
        notifyChanged()
    }

    /**
     * The curves map to channels as curveOne to rgb, curveTwo to red, curveFour to green and
     * curveEight to blue. The same mapping is used in selectPoint and applySnapshot.
     */
    private fun createSnapshot(): ToneCurveParameter = ToneCurveParameter(
        activeCurveType = curveType,
        rgb = curves.curveOne.getNormalizedOffsets(),
        red = curves.curveTwo.getNormalizedOffsets(),
        green = curves.curveFour.getNormalizedOffsets(),
        blue = curves.curveEight.getNormalizedOffsets(),
        rgbSelectedPointIndex = curves.curveOne.selectedIndex,
        redSelectedPointIndex = curves.curveTwo.selectedIndex,
        greenSelectedPointIndex = curves.curveFour.selectedIndex,
        blueSelectedPointIndex = curves.curveEight.selectedIndex
    )

    /**
     * Builds and caches the snapshot lazily, so repeated reads return the same object until it is
     * replaced or cleared.
     */
    private fun getOrCreateSnapshot(): ToneCurveParameter = curveSnapshot ?: createSnapshot().also {
        curveSnapshot = it
    }

    fun drawGridLines(
        scope: DrawScope,
        color: Color,
        strokeWidth: Float,
        columnWidth: Float,
        rowHeight: Float,
        lineCount: Int
    ) {
        // Only the inner lines are drawn, because the outer edges come from the border rectangle;
        // a lineCount of 0 draws none.
        for (index in  1..lineCount) {
            val y = bounds.top + rowHeight * index
            scope.drawLine(
                color = color,
                start = Offset(bounds.left, y),
                end = Offset(bounds.right, y),
                strokeWidth = strokeWidth
            )
            val x = bounds.left + columnWidth * index
            scope.drawLine(
                color = color,
                start = Offset(x, bounds.top),
                end = Offset(x, bounds.bottom),
                strokeWidth = strokeWidth
            )
        }
    }

    private fun notifyChanged() {
        onChanged?.invoke()
    }

    private fun selectCurveType(type: Int) {
        curves.setSelectedCurve(type)
    }

    /**
     * Invoked by the curve during a drag. It flags the recorded type only while a gesture is
     * pending and the current curve has offsets, and it always calls onChanged.
     */
    private inner class DeferredUpdate() : () -> Unit {

        var pending: Boolean = false
        /**
         * Holds 1 until markPending first runs, and clearPending leaves the last recorded type in
         * place.
         */
        var pendingIndex: Int = 1

        override fun invoke() {
            if (pending && currentCurve.hasOffsets()) {
                stateFlow.setFlags(pendingIndex)
            }
            notifyChanged()
        }

        fun markPending() {
            pending = true
            pendingIndex = curveType
        }

        fun clearPending() {
            pending = false
        }
    }
}
