/*
 * Lays out child views in a vertical stack, each centered horizontally. It tracks at most one
 * hosted AdBannerView and measures it before the other children, so its height counts as space
 * already used when they are measured. onViewAdded and onViewRemoved keep that banner reference
 * current. onMeasure sums widths and heights with margins and resolves them against the parent's
 * specs. onLayout then places children in child-index order, so the banner sits at its own index
 * even though it was measured first.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.belroro.ads.AdBannerView

class AutoPlaceAdLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ViewGroup(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Set in onViewAdded and cleared in onViewRemoved; onMeasure reads it to give the banner first
     * claim on height.
     */
    private var adBannerView: AdBannerView? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Stack children vertically, each centered horizontally
        var currentTop = paddingTop
        // Horizontal center of the content area, e.g. width 400 with padding 20 and 20 gives (400
        // - 40) / 2 + 20 = 200.
        val centerX = (r - l - paddingLeft - paddingRight) / 2 + paddingLeft

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != GONE) {
                val childWidth = child.measuredWidth
                val childHeight = child.measuredHeight

                // This cast succeeds because checkLayoutParams and generateLayoutParams give every
                // child this class's margin-carrying LayoutParams.
                val lp = child.layoutParams as MarginLayoutParams
                // A left margin shifts the child right and a right margin shifts it left, e.g.
                // center 200, width 100, leftMargin 10 gives 160.
                val childLeft = centerX - childWidth / 2 + lp.leftMargin - lp.rightMargin
                val childTop = currentTop + lp.topMargin
                val childRight = childLeft + childWidth
                val childBottom = childTop + childHeight
                child.layout(childLeft, childTop, childRight, childBottom)
                // The next child starts below this one's bottom margin; GONE children take no
                // vertical space.
                currentTop = childBottom + lp.bottomMargin
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The ad banner is measured first, and only when it is visible
        val adView = adBannerView?.takeIf { it.visibility != GONE }

        var horizontalPaddingAndMargins = paddingLeft + paddingRight
        var verticalPaddingAndMargins = paddingTop + paddingBottom

        var maxChildWidth = horizontalPaddingAndMargins
        var totalChildHeight = verticalPaddingAndMargins

        var adBannerHeight = 0
        if (adView != null) {
            // A height used of 0 lets the banner measure against the full height spec.
            measureChildWithMargins(adView, widthMeasureSpec, 0, heightMeasureSpec, adBannerHeight)
            val lp = adView.layoutParams as MarginLayoutParams
            maxChildWidth = maxOf(
                maxChildWidth, adView.measuredWidth + lp.leftMargin + lp.rightMargin
            )
            val adHeightWithMargins = adView.measuredHeight + lp.topMargin + lp.bottomMargin
            totalChildHeight += adHeightWithMargins
            // This running total is passed as height used to each later child, so every child sees
            // the height taken by all children measured before it.
            adBannerHeight += adHeightWithMargins
        }

        // Then measure the remaining children with the height already used
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The banner was already measured above. If it is GONE, adView is null and the
            // visibility check below skips it.
            if (child == adView) continue
            if (child.visibility != GONE) {
                // Width used is 0 because children are stacked, so each may take the full width.
                measureChildWithMargins(
                    child, widthMeasureSpec, 0,
                    heightMeasureSpec, adBannerHeight
                )
                val lp = child.layoutParams as MarginLayoutParams
                maxChildWidth = maxOf(
                    maxChildWidth, child.measuredWidth + lp.leftMargin + lp.rightMargin
                )
                val childHeightWithMargins = child.measuredHeight + lp.topMargin + lp.bottomMargin
                totalChildHeight += childHeightWithMargins
                adBannerHeight += childHeightWithMargins
            }
        }

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Log the measurement; the logger's stack settings are restored afterwards
        val logOffset = AppLog.settings.stackOffset
        val logDepth = AppLog.settings.stackDepth
        if (AppLog.settings.isEnabled) {
            val savedOffset: Int
            val savedDepth: Int
            synchronized(AppLog.settings) {
                savedOffset = AppLog.settings.stackOffset
                savedDepth = AppLog.settings.stackDepth
            }
            AppLog.settings.stackOffset = logOffset
            AppLog.settings.stackDepth = logDepth
            try {
                AppLog.e(
                    "AutoPlaceAdLayout landscapeMeasure onMeasure: ",
                    "measuredWidth=$maxChildWidth, measuredHeight=$totalChildHeight, ",
                    "widthMode=$widthMode, widthSize=$widthSize, ",
                    "heightMode=$heightMode, heightSize=$heightSize",
                    "adView size = ${adView?.measuredWidth} x ${adView?.measuredHeight}"
                )
            } finally {
                synchronized(AppLog.settings) {
                    // Restores only when the settings still hold the values written above, so a
                    // change made elsewhere during logging is kept.
                    if (AppLog.settings.stackOffset == logOffset && AppLog.settings.stackDepth == logDepth) {
                        AppLog.settings.stackOffset = savedOffset
                        AppLog.settings.stackDepth = savedDepth
                    }
                }
            }
        }
        // Both totals already include padding, and child margins are counted in the sums.
        setMeasuredDimension(
            resolveSize(maxChildWidth, widthMode, widthSize),
            resolveSize(totalChildHeight, heightMode, heightSize)
        )
    }

    /**
     * EXACTLY takes the spec size and AT_MOST caps the content size, e.g. limit 300 with content
     * 250 gives 250 and with content 400 gives 300. Any other mode keeps the content size.
     */
    fun resolveSize(size: Int, mode: Int, specSize: Int): Int = when (mode) {
        MeasureSpec.EXACTLY -> specSize
        MeasureSpec.AT_MOST -> specSize.coerceAtMost(size)
        else -> size
    }

    /**
     * Params of any other type are converted through generateLayoutParams(p).
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Overload resolution picks the constructor matching the runtime type, so margins are copied
     * when the source carries them.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams? {
        if (p == null) return null
        return if (p is LayoutParams) LayoutParams(p)
        else if (p is MarginLayoutParams) LayoutParams(p)
        else LayoutParams(p)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child is AdBannerView) {
            // Until AppFeatures is initialized, a later banner replaces the tracked one. After
            // that, a second banner is reported and stays an ordinary child.
            if (!AppFeatures.isInitialized() || adBannerView == null) {
                adBannerView = child
            } else {
                ErrorReporter4.report("AutoPlaceAdLayout can only host one AdBannerView.")
            }
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        // Clearing the reference lets a new banner be accepted and stops onMeasure from measuring
        // the removed view first.
        if (adBannerView == child) {
            adBannerView = null
        }
    }

    /**
     * Used when children are inflated from XML, so margin attributes are read into this class's
     * params.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
        LayoutParams(context, attrs)

    class LayoutParams : MarginLayoutParams {
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams?) : super(source)
        constructor(source: MarginLayoutParams?) : super(source)
        constructor(source: LayoutParams?) : super(source)
    }
}
