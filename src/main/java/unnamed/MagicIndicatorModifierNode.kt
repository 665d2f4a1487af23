/*
 * Draws a segmented selector: a background outline, equal-width segments laid out left to right
 * with spacing, a highlight outline under the selected segment, optional dividers, and centred
 * text for each label. draw() gets a LayoutCache from buildCache, which is reused while size and
 * layout direction stay the same; the cache holds the segment rectangles, both outlines and one
 * Animatable<Rect> that slides the highlight. update() drops the cache when labels or style
 * change, and otherwise hands the new index to updateSelection, which launches the slide. Taps go
 * through a delegated SuspendingPointerInputModifierNode. A press pauses a running slide, the
 * release restarts it, and a tap reports the segment under the pointer to onSelect.
 */
package unnamed

import androidx.collection.MutableObjectList
import androidx.collection.ObjectList
import androidx.collection.objectListOf
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.node.TouchBoundsExpansion
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.requireDensity
import androidx.compose.ui.node.requireLayoutCoordinates
import androidx.compose.ui.node.requireLayoutDirection
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Modifier node that renders a magic indicator with pointer interaction and cached layout.
 *
 * @param labels The labels for each item in the indicator.
 * @param style The style for the indicator.
 * @param selectedIndex The index of the selected label.
 * @param onSelect Called when a label is selected.
 */
internal class MagicIndicatorModifierNode(
    private var labels: List<String>,
    private var style: MagicIndicatorStyle,
    private var selectedIndex: Int,
    private var onSelect: (Int, String) -> Unit,
) : DelegatingNode(),
    DrawModifierNode,
    PointerInputModifierNode,
    CompositionLocalConsumerModifierNode {

    /**
     * Redraws are requested explicitly through invalidateDraw in update, in the animation frame
     * callbacks and in the lifecycle callbacks, not on every element update.
     */
    override val shouldAutoInvalidate: Boolean = false

    /**
     * Null until the first draw; update (on layout change), onDetach and onDensityChange reset it,
     * and buildCache recreates it.
     */
    private var cache: LayoutCache? = null
    /**
     * Created on demand by getMeasurer and dropped on detach or density change, because it
     * captures the density it was built with.
     */
    private var measurer: TextMeasurer? = null

    /**
     * Built on first use; the resulting lambda is the per-frame callback passed to animateToItem
     * after a press ends.
     */
    private val invalidatorLazy = lazy(::createInvalidator)
    private val invalidator by invalidatorLazy
    /**
     * onPress pauses a running slide and suspends until release or cancel, then slides to whatever
     * selectedIndex holds at that moment. onTap matches only the x coordinate, so any point in a
     * segment's column counts.
     */
    private val pointerNode = SuspendingPointerInputModifierNode {
        detectTapGestures(
            onPress = {
                cache?.stopAnimation()
                tryAwaitRelease()
                cache?.animateToItem(selectedIndex, invalidator)
            },
            onTap = { offset ->
                val cached = cache ?: return@detectTapGestures
                cached.findItemAt(offset)?.let { item ->
                    onSelect(item.index, item.text)
                }
            })
    }

    /**
     * Wrapped so the lazily created invalidator has a method reference to capture.
     */
    private fun invalidateSelf() {
        invalidateDraw()
    }

    /**
     * Labels and style are compared with equals. onSelect is always replaced but never triggers a
     * redraw by itself.
     */
    fun update(
        labels: List<String>,
        style: MagicIndicatorStyle,
        selectedIndex: Int,
        onSelect: (Int, String) -> Unit,
    ) {
        var changed = false
        if (this.labels != labels) {
            this.labels = labels
            changed = true
        }
        if (this.style != style) {
            this.style = style
            changed = true
        }
        this.onSelect = onSelect
        // The slide is skipped here because no cache exists to animate. Resetting the handler
        // restarts the tap-detection coroutine so a gesture in progress does not act on the old
        // segments.
        if (changed) {
            // Layout inputs changed: the cache is rebuilt on the next draw.
            cache = null
            this.selectedIndex = coerceIndex(selectedIndex)
            pointerNode.resetPointerInputHandler()
            invalidateDraw()
            return
        }
        // Only the selection can differ at this point, so it may animate.
        updateSelection(selectedIndex)
    }

    /**
     * Example with three cached segments: value 5 is coerced to 2. If the cache is null, the node
     * is detached or there are no segments, the index is stored with no slide.
     */
    private fun updateSelection(value: Int) {
        val cache = cache ?: run {
            selectedIndex = coerceIndex(value)
            return
        }
        val newIndex = cache.coerceIndex(value)
        // An index that clamps to the current selection does nothing, so no redundant slide is
        // launched.
        if (selectedIndex == newIndex) {
            return
        }

        if (!isAttached || cache.isEmpty()) {
            selectedIndex = newIndex
            return
        }

        val curr = cache.getItemForIndex(selectedIndex)
        if (curr == null) {
            selectedIndex = newIndex
            return
        }

        val animatable = cache.getAnimatable(selectedIndex)
            ?: return

        // newIndex is already clamped to the segment range, so getItem can read it directly.
        val target = cache.getItem(newIndex).bounds
        // Unless a slide is still running, the animatable is first snapped to the currently
        // selected segment, so the slide starts from where the indicator is drawn now. A running
        // slide continues from its current value. selectedIndex is assigned only after the snap,
        // and also when the snap is cancelled, so the new selection is kept either way.
        coroutineScope.launch {
            try {
                if (!animatable.isRunning) {
                    animatable.snapTo(curr.bounds)
                }
            } catch (e: CancellationException) {
                selectedIndex = newIndex
                throw e
            }
            selectedIndex = newIndex
            // animateTo's default spec is used here, and each frame requests a redraw so the
            // highlight follows the value.
            animatable.animateTo(target) { invalidateDraw() }
        }
    }

    private fun createInvalidator(): () -> Unit {
        return { invalidateSelf() }
    }


    /**
     * Events are forwarded to the delegate, whose detectTapGestures coroutine does the actual
     * gesture handling.
     */
    override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
        pointerNode.onPointerEvent(pointerEvent, pass, bounds)
    }

    override fun onCancelPointerInput() {
        pointerNode.onCancelPointerInput()
    }

    /**
     * Example: a 300x60 px area, 4 px spacing and three labels give height 56, segmentWidth (300 -
     * 16) / 3 ≈ 94.67 and segmentHeight 52. Segment 0 spans 4..98.67 horizontally and 4..56
     * vertically; segment 1 starts at 102.67.
     */
    fun buildCache(density: Density, size: Size, direction: LayoutDirection): LayoutCache {
        cache?.let { current ->
            if (current.matchesLayout(size, direction)) {
                return current
            }
        }
        // With no labels the cache has no outlines or segments, so draw() paints nothing. Its
        // direction stays at the default Ltr.
        if (labels.isEmpty()) {
            return LayoutCache(size).also { cache = it }
        }

        val spacingPx = with(density) { style.indicatorSpacing.toPx() }
        val items = MutableObjectList<Segment>(labels.size)

        val outline = style.shape.createOutline(size, direction, density)

        val height = size.height - spacingPx
        val segmentWidth = (size.width - (labels.size + 1) * spacingPx) / labels.size
        val segmentHeight = height - spacingPx
        // When spacing leaves no room for the segments, the background outline is kept, but there
        // are no segments and no highlight.
        if (segmentWidth <= 0f || segmentHeight <= 0f) {
            return LayoutCache(size, direction, outline).also { cache = it }
        }
        var left = spacingPx
        for (index in 0 until labels.size) {
            val item = labels[index]
            val bounds = Rect(
                left = left,
                top = spacingPx,
                right = left + segmentWidth,
                bottom = height
            )
            // items.size equals the loop index, so each Segment's index matches its label
            // position.
            items += Segment(index = items.size, item, bounds)
            left += segmentWidth + spacingPx
        }
        // The highlight outline is built at the origin with one segment's size; draw() translates
        // it to the selected segment's top-left.
        val indicatorOutline = style.shape
            .createOutline(Size(segmentWidth, segmentHeight), direction, density)
        return LayoutCache(
            size,
            direction,
            outline,
            indicatorOutline,
            items
        ).also { cache = it }
    }

    /**
     * Clearing the cache also drops its Animatable, so a reattached node starts with fresh
     * geometry and no slide.
     */
    override fun onDetach() {
        super.onDetach()
        measurer = null
        cache = null
    }

    /**
     * Needs an attached node, because createMeasurer reads density, layout direction and a
     * composition local.
     */
    fun getMeasurer(): TextMeasurer {
        return measurer ?: createMeasurer().also { measurer = it }
    }

    /**
     * Examples with three labels: -1 becomes 0 and 7 becomes 2; with no labels, any index becomes
     * 0.
     */
    fun coerceIndex(index: Int): Int {
        return if (labels.isEmpty())
            0
        else index.coerceIn(labels.indices)
    }

    override fun sharePointerInputWithSiblings(): Boolean {
        return super<PointerInputModifierNode>.sharePointerInputWithSiblings()
    }

    override fun interceptOutOfBoundsChildEvents(): Boolean {
        return super<PointerInputModifierNode>.interceptOutOfBoundsChildEvents()
    }

    /**
     * Both the measurer and the cached pixel geometry depend on density, so both are rebuilt on
     * the next draw.
     */
    override fun onDensityChange() {
        super<PointerInputModifierNode>.onDensityChange()
        measurer = null
        cache = null
        invalidateDraw()
    }

    override fun onViewConfigurationChange() {
        super<PointerInputModifierNode>.onViewConfigurationChange()
    }

    /**
     * Grows the touch area to at least 40 dp on each axis. Example: a height of 30 px against a 40
     * px minimum gives 5 px above and 5 px below; an odd gap such as 9 px rounds down to 4 on each
     * side.
     */
    override fun onMeasureResultChanged() {
        val layoutResult = if (isAttached) {
            requireLayoutCoordinates()
        } else {
            null
        }

        if (layoutResult != null) {
            val size = layoutResult.size
            val minimumTouchTarget = with(requireDensity()) { 40.dp.roundToPx() }
            val widthDiff = if (size.width < minimumTouchTarget) {
                (minimumTouchTarget - size.width) / 2
            } else {
                0
            }
            val heightDiff = if (size.height < minimumTouchTarget) {
                (minimumTouchTarget - size.height) / 2
            } else {
                0
            }

            // Expansion is applied only when one axis is short, and is reset to None once both
            // axes are large enough.
            updateTouchBoundsExpansion(if (widthDiff > 0 || heightDiff > 0) {
                TouchBoundsExpansion.Absolute(
                    widthDiff,
                    heightDiff,
                    widthDiff,
                    heightDiff
                )
            } else TouchBoundsExpansion.None)
        }

        invalidateDraw()
    }

    override var touchBoundsExpansion: TouchBoundsExpansion = TouchBoundsExpansion.None

    fun updateTouchBoundsExpansion(newValue: TouchBoundsExpansion) {
        touchBoundsExpansion = newValue
    }

    /**
     * Uses the font resolver, density and layout direction current at creation time.
     */
    fun createMeasurer(): TextMeasurer {
        return TextMeasurer(
            currentValueOf(LocalFontFamilyResolver),
            requireDensity(),
            requireLayoutDirection()
        )
    }

    /**
     * Painting order is background, dividers, highlight, then text, so labels sit on top of the
     * highlight.
     */
    override fun ContentDrawScope.draw() {
        val cache = buildCache(this, size, layoutDirection)
        cache.outline?.let { outline ->
            drawOutline(outline, style.color)
        }
        val itemCount = cache.itemCount
        // Dividers are drawn only when there are more than two segments. Their length,
        // dividingLineHeight, is centred vertically.
        if (itemCount > 2) {
            val spacing = style.dividingLineHeight.toPx(size, this)
            val color = style.dividingLineColor
            if (spacing > 0 && color != Color.Unspecified) {
                val indicatorSpacing = style.indicatorSpacing.toPx()
                val controlWidth = size.width
                val controlHeight = size.height
                var startX = indicatorSpacing
                // Example: width 300, spacing 4 and three items give spacingX ≈ 97.33, so dividers
                // fall at x ≈ 101.33 and 198.67.
                val spacingX = (controlWidth - indicatorSpacing * 2f) / itemCount
                val top = (controlHeight - spacing) / 2f
                val bottom = top + spacing

                for (index in 0 until itemCount - 1) {
                    startX += spacingX
                    // Divider i sits between segments i and i+1; it is hidden when either
                    // neighbour is selected. With three segments and index 1 selected, both
                    // dividers are hidden.
                    if (index != selectedIndex && index + 1 != selectedIndex) {
                        drawLine(
                            color = color,
                            start = Offset(startX, top),
                            end = Offset(startX, bottom),
                            strokeWidth = 1f
                        )
                    }
                }
            }
        }

        cache.indicator?.let { indicator ->
            val offset = cache.getOffset(selectedIndex)
            drawContext.transform.translate(offset.x, offset.y)
            try {
                drawOutline(indicator, style.indicatorColor)
                val border = style.indicatorBorder
                if (border.width > 0.dp) {
                    drawOutline(
                        outline = indicator, brush = border.brush, style = Stroke(
                            width = border.width.toPx()
                        )
                    )
                }
            } finally {
                // Undoing the translation in finally keeps the following text drawing unshifted,
                // even if drawing the outline throws.
                drawContext.transform.translate(-offset.x, -offset.y)
            }
        }
        val items: ObjectList<Segment> = cache.itemList
        // Each segment lays out its text with the selected or unselected style and passes back a
        // centred top-left.
        items.forEach { segment ->
            segment.measure(getMeasurer(), selectedIndex, style) { topLeft, textLayoutResult ->
                drawText(
                    textLayoutResult = textLayoutResult,
                    topLeft = topLeft
                )
            }
        }
    }

    /**
     * Geometry fixed at construction plus the slide state for the highlight. The animating flag
     * marks a slide that a press has stopped, so getOffset keeps showing the stopped position
     * until animateToItem clears it.
     */
    class LayoutCache(
        val size: Size = Size.Zero,
        val layoutDirection: LayoutDirection = LayoutDirection.Ltr,
        val outline: Outline? = null,
        val indicator: Outline? = null,
        val itemList: ObjectList<Segment> = objectListOf()
    ) {

        private var animation: Animatable<Rect, AnimationVector4D>? = null
        private var animating = false

        fun getItem(index: Int): Segment {
            return itemList.elementAt(index)
        }

        val itemCount: Int
            get() = itemList.size

        /**
         * Clamps the index, so any value maps to a segment unless the list is empty.
         */
        fun getItemForIndex(index: Int): Segment? {
            return if (itemList.isEmpty()) null else itemList.elementAt(index.coerceIn(0, itemCount - 1))
        }

        /**
         * The Animatable is created once per cache, starting at the given segment's bounds; later
         * calls return the same instance whatever index they pass.
         */
        fun getAnimatable(index: Int): Animatable<Rect, AnimationVector4D>? {
            return if (itemList.isEmpty() || indicator == null) null
            else {
                val safeIndex = index.coerceIn(0, itemCount - 1)
                animation ?: Animatable(itemList[safeIndex].bounds, Rect.VectorConverter).also { animation = it }
            }
        }

        /**
         * Only x is tested, with inclusive ends; points in the gaps return null. When spacing is
         * zero, a shared edge matches the earlier segment first.
         */
        fun findItemAt(offset: Offset): Segment? {
            itemList.forEach { item ->
                if (offset.x in item.bounds.left..item.bounds.right) {
                    return item
                }
            }
            return null
        }

        fun getOffset(index: Int): Offset {
            val animatable = animation
            return when {
                animatable != null && (animatable.isRunning || animating) -> animatable.value.topLeft
                itemList.isEmpty() -> Offset.Zero
                else -> itemList[index.coerceIn(itemList.indices)].bounds.topLeft
            }
        }

        /**
         * Only size and direction are compared; the cache is reset elsewhere when labels, style or
         * density change.
         */
        fun matchesLayout(size: Size, direction: LayoutDirection): Boolean {
            return this.size == size && this.layoutDirection == direction
        }

        fun coerceIndex(index: Int): Int {
            return if (itemList.isEmpty())
                0
            else index.coerceIn(itemList.indices)
        }

        fun isEmpty() = itemList.isEmpty()

        /**
         * Sets animating only when a slide was actually interrupted, so getOffset keeps reading
         * the frozen value instead of jumping.
         */
        suspend fun stopAnimation() {
            val ref = animation ?: return
            if (ref.isRunning) {
                ref.stop()
                animating = true
            }
        }

        /**
         * Clears the pressed state first, then returns early if no slide has ever created the
         * Animatable, if a slide is still running, or if the highlight already rests on the
         * target.
         */
        suspend fun animateToItem(value: Int, callback: () -> Unit) {
            animating = false
            if (itemList.isEmpty()) {
                return
            }

            val ref = animation ?: return
            if (ref.isRunning) {
                return
            }

            val target = getItem(coerceIndex(value)).bounds
            if (ref.value == target) {
                return
            }

            ref.animateTo(target, spring(), block = { callback() })
        }

        /**
         * The component functions, copy, equals and hashCode cover only the five constructor
         * values; the slide state is excluded.
         */
        operator fun component1(): Size = size

        operator fun component2(): LayoutDirection = layoutDirection

        operator fun component3(): Outline? = outline

        operator fun component4(): Outline? = indicator

        operator fun component5(): ObjectList<Segment> = itemList

        fun copy(
            size: Size = this.size,
            layoutDirection: LayoutDirection = this.layoutDirection,
            outline: Outline? = this.outline,
            indicator: Outline? = this.indicator,
            items: ObjectList<Segment> = this.itemList
        ): LayoutCache {
            return LayoutCache(size, layoutDirection, outline, indicator, items)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LayoutCache) return false

            if (size != other.size) return false
            if (layoutDirection != other.layoutDirection) return false
            if (outline != other.outline) return false
            if (indicator != other.indicator) return false
            if (itemList != other.itemList) return false

            return true
        }

        override fun hashCode(): Int {
            var result = size.hashCode()
            result = 31 * result + layoutDirection.hashCode()
            result = 31 * result + (outline?.hashCode() ?: 0)
            result = 31 * result + (indicator?.hashCode() ?: 0)
            result = 31 * result + itemList.hashCode()
            return result
        }

        override fun toString(): String {
            return "Cached(size=$size, layoutDirection=$layoutDirection, outline=$outline, indicatorOutline=$indicator, items=$itemList)"
        }
    }

    /**
     * One label with its rectangle; index is the label's position in the list given to buildCache.
     */
    class Segment(
        val index: Int,
        val text: String,
        val bounds: Rect
    ) {

        /**
         * Each style is measured at most once per Segment; a new style replaces the whole cache,
         * and with it every Segment.
         */
        private var selectedLayout: TextLayoutResult? = null
        private var unselectedLayout: TextLayoutResult? = null

        fun measure(
            measurer: TextMeasurer,
            index: Int,
            style: MagicIndicatorStyle,
            callback: (Offset, TextLayoutResult) -> Unit
        ) {

            // The index argument is the current selection, compared with this segment's own
            // position.
            val textLayout = if (this.index == index) {
                selectedLayout ?: measurer.measure(
                    text = text,
                    style = style.selectIndicatorStyle
                ).also { selectedLayout = it }
            } else {
                unselectedLayout ?: measurer.measure(
                    text = text,
                    style = style.indicatorStyle
                ).also { unselectedLayout = it }
            }

            // Centres the text in the bounds. Example: bounds 4..98.67 (width 94.67) and text 40
            // px wide give x = 4 + 27.33 = 31.33.
            val x = bounds.left + (bounds.right - bounds.left - textLayout.size.width) / 2f
            val y = bounds.top + (bounds.bottom - bounds.top - textLayout.size.height) / 2f
            val offset = Offset(x, y)
            callback(offset, textLayout)
        }
    }

    /**
     * Registers pointerNode as a delegate so it attaches, detaches and gets lifecycle calls
     * together with this node. It runs after the property initializers above, so pointerNode
     * already exists.
     */
    init {
        delegate(pointerNode)
    }
}
