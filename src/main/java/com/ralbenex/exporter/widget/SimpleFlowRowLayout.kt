package com.ralbenex.exporter.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.util.TypedValueCompat
import com.ralbenex.exporter.R
import unnamed.Logger3

/**
 * A simple flow layout that arranges children in rows, wrapping to the next row when the current row is filled.
 *
 * @param context The context this layout is running in.
 * @param attrs The attributes of the XML tag that is inflating the view.
 * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies
 *   default values for the view. Can be 0 to not look for defaults.
 * @param defStyleRes A resource identifier of a style resource that supplies default values for the view, used only if
 *   defStyleAttr is 0 or cannot be found in the theme. Can be 0 to not look for defaults.
 */
class SimpleFlowRowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ViewGroup(context, attrs, defStyleAttr, defStyleRes) {

    private var breakpointPx: Int = 0
    private var horizontalSpacingPx: Int = 0
    private var verticalSpacingPx: Int = 0

    // Breakpoint for flow layout
    var breakpoint: Int
        get() = breakpointPx
        set(value) {
            // Non-positive values are ignored, so only the XML attribute can leave the breakpoint
            // at 0 or below.
            if (value > 0 && value != breakpointPx) {
                breakpointPx = value
                requestLayout()
            }
        }

    var horizontalSpacing: Int
        get() = horizontalSpacingPx
        set(value) {
            if (value >= 0 && value != horizontalSpacingPx) {
                horizontalSpacingPx = value
                requestLayout()
            }
        }

    var verticalSpacing: Int
        get() = verticalSpacingPx
        set(value) {
            if (value >= 0 && value != verticalSpacingPx) {
                verticalSpacingPx = value
                requestLayout()
            }
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SimpleFlowRowLayout, 0, 0).apply {
            // Defaults to 300dp when the tag does not set it.
            breakpointPx = getDimensionPixelSize(
                R.styleable.SimpleFlowRowLayout_sfrl_breakpoint,
                TypedValueCompat.dpToPx(300f, resources.displayMetrics).toInt()
            )
            horizontalSpacingPx = getDimensionPixelSize(R.styleable.SimpleFlowRowLayout_sfrl_horizontalSpacing, 0)
            verticalSpacingPx = getDimensionPixelSize(R.styleable.SimpleFlowRowLayout_sfrl_verticalSpacing, 0)
            // The TypedArray is returned to the pool. Nothing may read it after this.
            recycle()
        }
    }

    /* ----------------------------------------- Overriding methods ------------------------------------------------ */

    /**
     * Handles layout changes and positions child views.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) return

        val availableWidth = width - paddingLeft - paddingRight
        // Layout is skipped only when there is no inner width, so children are repositioned on
        // every pass.
        if (availableWidth <= 0) return

        // If breakpoint is not set, do not perform layout.
        if (breakpoint <= 0) return

        // Worked example: inner width 1000, breakpoint 300, spacing 60 gives 3 columns, but 3*300
        // + 2*60 = 1020 > 1000, so it drops to 2. Only one column is ever removed.
        var columnCount = (availableWidth / breakpoint).coerceAtLeast(1)
        // Ensure we don't exceed the available width
        if (columnCount != 1 && !canFitColumns(availableWidth, columnCount)) {
            columnCount -= 1
        }

        // Each slot is the inner width less the gaps, split evenly. Horizontal spacing is added
        // between slots when stepping to the next slot.
        val columnWidth = ((availableWidth - (columnCount - 1) * horizontalSpacing) / columnCount).coerceAtLeast(0)
        var currentY = paddingTop
        var maxHeightInRow = 0
        var columnIndex = 0
        var currentX = paddingLeft

        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            if (child.visibility == GONE) continue

            // Children whose params are not this layout's type are neither measured nor placed.
            val layoutParams = child.layoutParams as? LayoutParams ?: continue
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            // Only layout the view if it has a measured width or height
            if (childWidth > 0 || childHeight > 0) {
                val finalLeft = currentX + layoutParams.leftMargin
                val finalTop = currentY + layoutParams.topMargin

                child.layout(finalLeft, finalTop, finalLeft + childWidth, finalTop + childHeight)

                // Row height includes vertical margins. Left margin only offsets the child inside
                // its slot.
                maxHeightInRow = maxOf(maxHeightInRow, childHeight + layoutParams.topMargin + layoutParams.bottomMargin)
                columnIndex++

                if (columnIndex == columnCount) {
                    columnIndex = 0
                    currentX = paddingLeft
                    currentY += maxHeightInRow + verticalSpacing
                    maxHeightInRow = 0
                } else {
                    currentX += columnWidth + horizontalSpacing
                }
            }
        }
    }

    /**
     * Measures the child views and the layout itself.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        withLoggerState {
            Logger3.debug(
                "SimpleFlowRowLayout",
                "onMeasure: width=${describeMeasureSpec(widthMeasureSpec)}, height=${describeMeasureSpec(heightMeasureSpec)}, breakpoint=$breakpoint, horizontalSpacing=$horizontalSpacing, verticalSpacing=$verticalSpacing, childCount=$childCount"
            )
        }

        // Without a width bound no column count can be derived. The default measurement sizes this
        // view only and measures no children.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            withLoggerState {
                Logger3.debug("SimpleFlowRowLayout", "Width mode is UNSPECIFIED, using default measurement.")
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val availableWidth = widthSize - paddingLeft - paddingRight
        val availableHeight = heightSize - paddingTop - paddingBottom

        // An UNSPECIFIED height carries no meaningful size, so a zero height is allowed only in
        // that mode.
        if (availableWidth <= 0 || (availableHeight <= 0 && heightMode != MeasureSpec.UNSPECIFIED)) {
            withLoggerState {
                Logger3.debug(
                    "SimpleFlowRowLayout",
                    "Insufficient available space: availableWidth=$availableWidth, availableHeight=$availableHeight"
                )
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // If breakpoint is not set, do not perform measurement.
        if (breakpoint <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        var columnCount = (availableWidth / breakpoint).coerceAtLeast(1)
        // Ensure we don't exceed the available width
        if (columnCount != 1 && !canFitColumns(availableWidth, columnCount)) {
            columnCount -= 1
        }

        val columnWidth = ((availableWidth - (columnCount - 1) * horizontalSpacing) / columnCount).coerceAtLeast(0)
        val columnWidthMeasureSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY)

        var totalHeight = 0
        var maxHeightInRow = 0
        var columnIndex = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            if (child.visibility == GONE) continue

            val layoutParams = child.layoutParams as? LayoutParams ?: continue
            // measureChild resolves the child's own width params against the exact column width.
            // Margins are not subtracted.
            measureChild(child, columnWidthMeasureSpec, heightMeasureSpec)
            withLoggerState {
                Logger3.debug(
                    "SimpleFlowRowLayout",
                    "Measured child $i: width=${child.measuredWidth}, height=${child.measuredHeight}",
                    i, child, describeMeasureSpec(columnWidthMeasureSpec), describeMeasureSpec(heightMeasureSpec)
                )
            }

            maxHeightInRow = maxOf(maxHeightInRow, child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin)
            columnIndex++

            if (columnIndex == columnCount) {
                totalHeight += maxHeightInRow
                // Spacing goes only between rows, so a full row ending at the last child adds
                // none.
                if (i < childCount - 1) {
                    totalHeight += verticalSpacing
                }
                columnIndex = 0
                maxHeightInRow = 0
            }
        }

        // A partly filled last row still adds its tallest child.
        totalHeight += if (columnIndex > 0) maxHeightInRow else 0
        val measuredHeight = totalHeight + paddingTop + paddingBottom
        // resolveSize keeps the computed height under AT_MOST up to the limit and uses the spec
        // size under EXACTLY.
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec))
    }

    /**
     * Checks whether the given layout params are of this layout's type.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    /**
     * Generates default layout parameters for child views.
     */
    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Generates layout parameters for child views using the specified layout parameters.
     */
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        // Params without margins are converted to this layout's type using their width and
        // height, with zero margins.
        return if (lp is MarginLayoutParams) LayoutParams(lp) else LayoutParams(lp.width, lp.height)
    }

    /**
     * Generates layout parameters for child views using the specified attributes.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams {
        return LayoutParams(context, attrs)
    }

    /**
     * Handles configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    fun describeMeasureSpec(spec: Int): String {
        val mode = MeasureSpec.getMode(spec)
        val size = MeasureSpec.getSize(spec)
        val modeStr = when (mode) {
            MeasureSpec.UNSPECIFIED -> "UNSPECIFIED"
            MeasureSpec.EXACTLY -> "EXACTLY"
            MeasureSpec.AT_MOST -> "AT_MOST"
            else -> "UNKNOWN"
        }
        return "MeasureSpec(mode=$modeStr, size=$size)"
    }

    /**
     * True when columnCount breakpoint-wide columns plus the gaps between them fit, e.g. 3 columns
     * of 300 with spacing 16 need 932.
     */
    fun canFitColumns(availableWidth: Int, columnCount: Int): Boolean {
        return availableWidth > 0 && columnCount > 0 &&
                breakpoint > 0 &&
                (breakpoint * columnCount + (columnCount - 1) * horizontalSpacing) <= availableWidth
    }

    /**
     * Runs [block] only when the logger is enabled, saving the logger state before and restoring it afterwards
     * if nothing else changed it in the meantime.
     */
    private inline fun withLoggerState(block: () -> Unit) {
        val priority = Logger3.state().priority()
        val depth = Logger3.state().depth()
        // Priority and depth are captured before the enabled check, and the block runs with those
        // values.
        if (!Logger3.state().isEnabled()) return
        val (savedPriority, savedDepth) = synchronized(Logger3.state()) {
            Logger3.state().priority() to Logger3.state().depth()
        }
        Logger3.state().setPriority(priority)
        Logger3.state().setDepth(depth)
        try {
            block()
        } finally {
            synchronized(Logger3.state()) {
                // Saved values are restored only if the block left priority and depth as set here,
                // so a change made meanwhile is kept.
                if (Logger3.state().priority() == priority && Logger3.state().depth() == depth) {
                    Logger3.state().setPriority(savedPriority)
                    Logger3.state().setDepth(savedDepth)
                }
            }
        }
    }

    /**
     * Layout parameters for child views in [SimpleFlowRowLayout].
     */
    class LayoutParams : MarginLayoutParams {
        // No additional layout parameters
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: MarginLayoutParams) : super(source)
        constructor(source: LayoutParams) : super(source)
    }
}
