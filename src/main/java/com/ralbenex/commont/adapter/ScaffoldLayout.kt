/*
 * Arranges the children of a FrameLayout into role-based regions (top, content, start, end and two
 * stretched side views), and places children without a role by gravity. Measuring and layout each
 * have two paths, one per mode. The mode is an int held in an AdaptiveUiValuesOwner. It is seeded
 * from the configuration and refreshed on attach and on configuration changes. The value 1 sends
 * onMeasure and onLayout to the landscape methods; any other value sends them to the portrait
 * ones. Each child's role comes from its ScaffoldLayoutParams and is cached in a role-to-view map
 * when the child is added, and every role lookup in measuring and layout goes through that map.
 * After each layout pass, the current mode is sent to post-layout listeners.
 */
package com.ralbenex.commont.adapter

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.collection.MutableObjectList
import androidx.collection.mutableIntObjectMapOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralbenex.commont.R
import com.ralbenex.commont.base.windowadapter.toOrientationValue
import unnamed.AdaptiveUiListener
import unnamed.AdaptiveUiValuesOwner
import unnamed.IndexListener
import unnamed.LogUtils2
import kotlin.math.max

/**
 * Implementing Density by delegation to Density(context) lets the measure code convert dp to
 * pixels with the display density, e.g. 300.dp.toPx() is 900 at density 3.
 */
class ScaffoldLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Density by Density(context) {

    companion object {
        const val TAG = "ScaffoldLayout"
    }


    /**
     * Holds the current mode and the listener lists; it is created with the mode derived from the
     * configuration at construction time, so onMeasure has a value before the view is attached.
     */
    private val adaptiveUiValuesHolder = AdaptiveUiValuesOwner(
        initialValue = resources.configuration.toOrientationValue()
    )

    /**
     * Exposes the same holder instance, so outside code sees the same value and listener lists
     * that this layout updates.
     */
    val adaptiveUiValuesOwer: AdaptiveUiValuesOwner
        get() = adaptiveUiValuesHolder

    // 当前模式
    private var adaptiveUiValues: Int
        get() = adaptiveUiValuesHolder.currentValue
        set(value) { adaptiveUiValuesHolder.dispatchValuesChanged(value) }

    // role缓存，用于快速查找
    private val roleViews = mutableIntObjectMapOf<View>()
    /**
     * Scratch list for the FrameLayout-style second measure pass; it is cleared at the start of
     * each onMeasurePortrait and measureFiltered call and only read within that same call.
     */
    private val matchParentChildren = MutableObjectList<View>()



    /**
     * Source-only marker for int role values; roleType in ScaffoldLayoutParams is compared against
     * these constants. MAX_ROLE is used as a real role: in both modes it names the side view
     * aligned to an end edge, while ROLE_BOTTOM names the side view aligned to a start edge.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class RoleType {
        companion object {
            /**
             * Default for children with no role attribute; such children are placed by gravity and
             * never enter the role map.
             */
            const val ROLE_NONE = -1
            const val ROLE_TOP = 0
            const val ROLE_CONTENT = 1
            const val ROLE_START = 2
            const val ROLE_END = 3
            const val ROLE_BOTTOM = 4
            const val MAX_ROLE = 5
        }
    }

    /**
     * 重写 generateDefaultLayoutParams 方法，用于生成 ScaffoldLayoutParams 对象
     * @return ScaffoldLayoutParams 对象
     */
    override fun generateDefaultLayoutParams(): ScaffoldLayoutParams {
        // Children added without layout params fill the parent in both directions and have no
        // role.
        return ScaffoldLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * 重写 generateLayoutParams 方法，用于生成 ScaffoldLayoutParams 对象
     * @param attrs 属性集
     * @return ScaffoldLayoutParams 对象
     */
    override fun generateLayoutParams(attrs: AttributeSet?): ScaffoldLayoutParams {
        // Used when inflating from XML, which is where layout_roleType gets read.
        return ScaffoldLayoutParams(context, attrs)
    }

    /**
     * 重写 generateLayoutParams 方法，用于生成 ScaffoldLayoutParams 对象
     * @param params 布局参数对象
     * @return ScaffoldLayoutParams 对象
     */
    override fun generateLayoutParams(params: ViewGroup.LayoutParams): ScaffoldLayoutParams {
        // The two branches look alike, but the smart cast in the first makes Kotlin pick the
        // ScaffoldLayoutParams copy constructor, which keeps roleType. The second uses the plain
        // ViewGroup.LayoutParams constructor, so the role is ROLE_NONE.
        return if (params is ScaffoldLayoutParams) {
            ScaffoldLayoutParams(params)
        } else {
            ScaffoldLayoutParams(params)
        }
    }

    /**
     * 判断布局参数是否正确
     * @param lp 布局参数对象
     * @return 布局参数是否正确
     */
    override fun checkLayoutParams(lp: ViewGroup.LayoutParams?): Boolean {
        // Rejecting any other params type makes ViewGroup convert them through
        // generateLayoutParams when a child is added, which is what allows the measure and layout
        // code to cast every child's params to ScaffoldLayoutParams or MarginLayoutParams.
        return lp is ScaffoldLayoutParams
    }

    /**
     * 获取子元素的 role 类型
     * @param child 子元素
     * @return role 类型
     */
    fun getChildRoleType(child: View): Int {
        val layoutParams = child.layoutParams
        // Children whose params are not ScaffoldLayoutParams count as ROLE_NONE rather than
        // failing.
        return if (layoutParams is ScaffoldLayoutParams) {
            layoutParams.roleType
        } else {
            RoleType.ROLE_NONE
        }
    }

    /**
     * Keeps the mode in step with configuration changes that arrive while the view is attached.
     */
    override fun dispatchConfigurationChanged(newConfig: Configuration?) {
        super.dispatchConfigurationChanged(newConfig)
        newConfig?.let { config ->
            val oldOrientation = adaptiveUiValues
            // The setter forwards the new value to the holder's listeners before the comparison
            // below reads it back.
            adaptiveUiValues = config.toOrientationValue()
            // Only an actual change of mode triggers a new measure and layout pass; a
            // configuration change that maps to the same value leaves the layout alone.
            if (oldOrientation != adaptiveUiValues) {
                requestLayout()
            }
        }
    }

    override fun requestLayout() {
        // Only defers to FrameLayout; no extra work is added to layout requests.
        super.requestLayout()
    }

    /**
     * Adds a role to FrameLayout's gravity and margin params; through checkLayoutParams and
     * generateLayoutParams, every child of this layout ends up with this type.
     */
    class ScaffoldLayoutParams : FrameLayout.LayoutParams {
        @RoleType
        var roleType: Int = RoleType.ROLE_NONE
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
            // Reads layout_roleType from XML, falling back to ROLE_NONE when the attribute is
            // absent; the typed array is recycled right after use.
            val typedArray = c.obtainStyledAttributes(attrs, R.styleable.ScaffoldLayout_Layout, 0, 0)
            roleType = typedArray.getInt(R.styleable.ScaffoldLayout_Layout_layout_roleType, RoleType.ROLE_NONE)
            typedArray.recycle()
        }
        constructor(width: Int, height: Int) : super(width, height)
        constructor(width: Int, height: Int, gravity: Int) : super(width, height, gravity)
        constructor(source: ViewGroup.LayoutParams) : super(source)
        constructor(source: FrameLayout.LayoutParams) : super(source)
        constructor(source: MarginLayoutParams) : super(source)
        /**
         * The cast steers overload resolution to the superclass copy constructor for LayoutParams,
         * and roleType is copied by hand because the superclass has no such field.
         */
        constructor(source: ScaffoldLayoutParams) : super(source as LayoutParams) {
            this.roleType = source.roleType
        }

    }

    // 仅在可见时执行
    private inline fun <T : View> ifVisible(view: T?, block: (T) -> Unit) {
        // Skips GONE views even when measureAllChildren is set; the layout code uses this helper.
        if (view != null && view.visibility != GONE) {
            block(view)
        }
    }

    // 可见或需要测量全部子视图时执行
    private inline fun <T : View> forEachMeasured(view: T?, block: (T) -> Unit) {
        // Unlike ifVisible, this honours measureAllChildren, so GONE views are still measured when
        // that FrameLayout flag asks for it.
        if (view != null && (view.visibility != GONE || measureAllChildren)) {
            block(view)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The mode value 1 selects the landscape measuring path; any other value uses portrait.
        if (adaptiveUiValues == 1) {
            onMeasureLandscapeX(widthMeasureSpec, heightMeasureSpec)
            return
        }
        onMeasurePortrait(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Must pick the same branch as onMeasure, because each layout method relies on the sizes
        // that its matching measure method produced.
        if (adaptiveUiValues == 1) {
            layoutLandscape(left, top, right, bottom)
        } else {
            layoutPortrait(left, top, right, bottom)
        }

        // Called after all children are placed, so post-layout listeners run once positions are
        // final; the call is made on every layout pass, not only when the mode changes.
        adaptiveUiValuesHolder.dispatchPostLayoutValuesChanged(adaptiveUiValues)

    }

    private fun layoutChildAt(child: View, startX: Int, startY: Int) {
        // Places the child with its top-left corner at the start point, offset by its left and top
        // margins, at its measured size.
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        val x = startX + lp.leftMargin
        val y = startY + lp.topMargin
        child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
    }

    /**
     * Returns the x just past the child's right margin, so the next view can sit beside it; e.g.
     * start 0, left margin 16, width 800 and right margin 24 give 840.
     */
    private fun layoutChildRight(child: View, startX: Int, startY: Int): Int {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        layoutChildAt(child, startX, startY)
        return startX + lp.leftMargin + child.measuredWidth + lp.rightMargin
    }

    /**
     * Returns the y just past the child's bottom margin, used to stack the next view below it.
     */
    private fun layoutChildBottom(child: View, startX: Int, startY: Int): Int {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        layoutChildAt(child, startX, startY)
        return startY + lp.topMargin + child.measuredHeight + lp.bottomMargin
    }

    /**
     * 布局侧边子视图，高度铺满 top 到 bottom 之间
     * @param alignStart true 时从 x 向右排列，否则以 x 为右边界
     */
    private fun layoutSideChild(child: View, x: Int, top: Int, bottom: Int, alignStart: Boolean) {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        val childTop = top + lp.topMargin
        // The height ignores the measured height and stretches the child from top plus its top
        // margin down to bottom minus its bottom margin; e.g. top 200, bottom 1800 and margins of
        // 10 and 20 give a child from 210 to 1780.
        val childHeight = bottom - lp.bottomMargin - childTop
        val childLeft = if (alignStart) {
            x + lp.leftMargin
        } else {
            // End-aligned case: the child's right edge sits at x minus its right margin; e.g. x
            // 1500, width 200 and right margin 8 give left 1292 and right 1492.
            x - child.measuredWidth - lp.rightMargin
        }
        child.layout(childLeft, childTop, childLeft + child.measuredWidth, childHeight + childTop)
    }

    /**
     * 按 gravity 布局没有 role 的子视图
     */
    private fun layoutGravityChildren(left: Int, top: Int, right: Int, bottom: Int) {
        // The bounds are relative to this view, so padding comes straight off the size given by
        // left, right, top and bottom.
        val parentLeft = paddingLeft
        val parentRight = right - left - paddingRight
        val parentTop = paddingTop
        val parentBottom = bottom - top - paddingBottom
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue

            val layoutParams = child.layoutParams as ScaffoldLayoutParams
            // Role children are already placed by the mode-specific code, so only ROLE_NONE
            // children are positioned here, the way FrameLayout does it.
            if (layoutParams.roleType != RoleType.ROLE_NONE) continue

            val width = child.measuredWidth
            val height = child.measuredHeight

            var gravity = layoutParams.gravity
            // -1 is the unspecified-gravity value of FrameLayout.LayoutParams, and it is treated
            // as top-start.
            if (gravity == -1) gravity = Gravity.TOP or Gravity.START

            // Resolving START and END against the layout direction turns them into LEFT and RIGHT,
            // so the horizontal branch below only needs absolute cases.
            val absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection)
            val verticalGravity = gravity and Gravity.VERTICAL_GRAVITY_MASK

            val childLeft = when (absoluteGravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
                // Centers within the padded area, then shifts by the margin difference; e.g. area
                // 0..1000, width 200 and margins of 10 and 30 give 380.
                Gravity.CENTER_HORIZONTAL -> (parentRight - parentLeft - width) / 2 + parentLeft +
                        layoutParams.leftMargin - layoutParams.rightMargin
                Gravity.RIGHT -> parentRight - width - layoutParams.rightMargin
                else -> parentLeft + layoutParams.leftMargin
            }

            // Vertical gravity needs no direction resolution; anything other than center or bottom
            // lands at the top.
            val childTop = when (verticalGravity) {
                Gravity.CENTER_VERTICAL -> (parentBottom - parentTop - height) / 2 + parentTop +
                        layoutParams.topMargin - layoutParams.bottomMargin
                Gravity.BOTTOM -> parentBottom - height - layoutParams.bottomMargin
                else -> parentTop + layoutParams.topMargin
            }

            // The size is always the measured size; gravity only chooses the edge or center.
            child.layout(childLeft, childTop, childLeft + width, childTop + height)
        }
    }

    /**
     * Takes ratio of the size left after padding, then clamps it. Example: size 1080, padding 40,
     * ratio 0.3 gives 312; with bounds 900..1020 the result becomes 900. When minSize is greater
     * than maxSize, the result is minSize.
     */
    private fun computeChildSize(size: Int, paddingSize: Int, ratio: Float, minSize: Int, maxSize: Int): Int {
        // The upper bound is raised to at least minSize because coerceIn throws when its minimum
        // exceeds its maximum.
        return ((size - paddingSize) * ratio).toInt().coerceIn(minSize, max(minSize, maxSize))
    }


    /**
     * 横屏布局
     */
    private fun layoutLandscape(left: Int, top: Int, right: Int, bottom: Int) {
        // The logging block saves the caller depth and offset, applies them again around the call,
        // and in finally restores the values it read under the lock, but only if nothing else
        // changed them meanwhile. The placement below does not use any of it.
        val logger = LogUtils2
        val savedDepth = logger.config().callerDepth()
        val savedOffset = logger.config().callerOffset()
        if (logger.config().isEnabled()) {
            val previousDepth: Int
            val previousOffset: Int
            synchronized(logger.config()) {
                previousDepth = logger.config().callerDepth()
                previousOffset = logger.config().callerOffset()
            }
            logger.config().setCallerDepth(savedDepth)
            logger.config().setCallerOffset(savedOffset)
            try {
                LogUtils2.d(TAG, "layoutLandscape: left=$left, top=$top, right=$right, bottom=$bottom")
            } finally {
                // 日志输出后恢复调用层级配置
                synchronized(logger.config()) {
                    if (logger.config().callerDepth() == savedDepth && logger.config().callerOffset() == savedOffset) {
                        logger.config().setCallerDepth(previousDepth)
                        logger.config().setCallerOffset(previousOffset)
                    }
                }
            }
        }
        // Landscape uses paddingLeft as the start edge for every role, whatever the layout
        // direction.
        val paddingStart = paddingLeft
        var currentTop = paddingTop
        var sideMaxWidth = 0
        // TOP goes at the padded top-left; currentTop becomes the y below its bottom margin, and
        // every later role starts from there.
        getRoleView(RoleType.ROLE_TOP)?.let { topView ->
            if (topView.visibility != GONE){
                currentTop = layoutChildBottom(topView,paddingStart, currentTop)
            }
        }
        var currentStart = paddingStart
        // CONTENT sits under TOP at the left; currentStart becomes the x just past its right
        // margin, which is where the START/END column begins.
        getRoleView(RoleType.ROLE_CONTENT)?.let { contentView ->
            if (contentView.visibility != GONE){
                currentStart = layoutChildRight(contentView,paddingStart, currentTop)
            }
        }
        // The content's right margin is read whenever a content view is registered, whether it is
        // visible or not.
        getRoleView(RoleType.ROLE_CONTENT)?.let { contentView ->
            sideMaxWidth = (contentView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
        }

        // currentEnd is the content's right edge without its margin; e.g. content at 0 with width
        // 1500 and right margin 24 gives currentStart 1524 and currentEnd 1500.
        val currentEnd = currentStart - sideMaxWidth
        // START and END are placed at the same point, so they share one column to the right of the
        // content; measuring sizes the content to leave room for the wider of the two.
        getRoleView(RoleType.ROLE_START)?.let { startView ->
            if (startView.visibility != GONE){
                layoutChildAt(startView,currentStart, currentTop)
            }
        }
        getRoleView(RoleType.ROLE_END)?.let { endView ->
            if (endView.visibility != GONE){
                layoutChildAt(endView,currentStart, currentTop)
            }
        }
        // The two side views stretch from below TOP to the bottom padding: ROLE_BOTTOM along the
        // left padding, and MAX_ROLE ending at the content's right edge.
        ifVisible(getRoleView(RoleType.ROLE_BOTTOM)) { bottomView ->
            layoutSideChild(bottomView, paddingStart, currentTop, bottom - top - paddingBottom, true)
        }
        ifVisible(getRoleView(RoleType.MAX_ROLE)) { sideView ->
            layoutSideChild(sideView, currentEnd, currentTop, bottom - top - paddingBottom, false)
        }

        // 处理无 role 的子元素
        layoutGravityChildren(left, top, right, bottom)
    }


    /**
     * 竖屏测量
     */
    private fun onMeasurePortrait(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Follows FrameLayout's own measuring for every child except ROLE_BOTTOM and MAX_ROLE,
        // which are measured last, once the heights of TOP and END are known.
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        var maxWidth = 0
        var maxHeight = 0
        var childState = 0
        // As in FrameLayout, match_parent children need a second pass only when this view's own
        // size is not exact in both directions.
        val measureMatchParentChildren =
            widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY
        matchParentChildren.clear()

        val childCount = childCount

        // 第一遍测量：计算最大尺寸和识别MATCH_PARENT子视图
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (measureAllChildren || child.visibility != GONE) {
                val childType = getChildRoleType(child)
                // ROLE_BOTTOM and MAX_ROLE do not add to this view's size, because their height
                // depends on the other views.
                if (childType != RoleType.ROLE_BOTTOM && childType != RoleType.MAX_ROLE) {
                    // Each child is measured against the full parent spec with no space used, so
                    // children may overlap; the container simply takes the largest child plus its
                    // margins.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                    val lp = child.layoutParams as LayoutParams

                    maxWidth = max(
                        maxWidth,
                        child.measuredWidth + lp.leftMargin + lp.rightMargin
                    )
                    maxHeight = max(
                        maxHeight,
                        child.measuredHeight + lp.topMargin + lp.bottomMargin
                    )

                    // Combines the children's too-small flags so that resolveSizeAndState can
                    // report them for this view as well.
                    childState = combineMeasuredStates(childState, child.measuredState)

                    if (measureMatchParentChildren &&
                        (lp.width == ViewGroup.LayoutParams.MATCH_PARENT ||
                                lp.height == ViewGroup.LayoutParams.MATCH_PARENT)
                    ) {
                        matchParentChildren.add(child)
                    }
                }
            }
        }

        // 计算容器最终尺寸
        maxWidth += paddingLeft + paddingRight
        maxHeight += paddingTop + paddingBottom

        // Minimum sizes from the background and the foreground drawable can only grow the result.
        maxHeight = max(maxHeight, suggestedMinimumHeight)
        maxWidth = max(maxWidth, suggestedMinimumWidth)

        foreground?.let { drawable ->
            maxHeight = max(maxHeight, drawable.minimumHeight)
            maxWidth = max(maxWidth, drawable.minimumWidth)
        }

        // The state is shifted so that the children's height flag lands in the height part of the
        // measured state.
        setMeasuredDimension(
            resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
            resolveSizeAndState(
                maxHeight,
                heightMeasureSpec,
                childState shl MEASURED_HEIGHT_STATE_SHIFT
            )
        )

        // 重新测量 match_parent 子视图
        val matchParentCount = matchParentChildren.size
        // As in FrameLayout, a second pass runs only when more than one match_parent child was
        // found; it measures them again against this view's final size.
        if (matchParentCount > 1) {
            for (i in 0 until matchParentCount) {
                val child = matchParentChildren[i]
                val lp = child.layoutParams as MarginLayoutParams

                // A match_parent dimension gets an exact spec of the measured size minus padding
                // and margins, never below 0; other dimensions are measured again from the parent
                // spec.
                val childWidthMeasureSpec = if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    MeasureSpec.makeMeasureSpec(
                        max(
                            0,
                            measuredWidth - paddingLeft - paddingRight - lp.leftMargin - lp.rightMargin
                        ),
                        MeasureSpec.EXACTLY
                    )
                } else {
                    getChildMeasureSpec(
                        widthMeasureSpec,
                        paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin,
                        lp.width
                    )
                }

                val childHeightMeasureSpec = if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    MeasureSpec.makeMeasureSpec(
                        max(
                            0,
                            measuredHeight - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin
                        ),
                        MeasureSpec.EXACTLY
                    )
                } else {
                    getChildMeasureSpec(
                        heightMeasureSpec,
                        paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin,
                        lp.height
                    )
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }

        var topHeight = 0
        var bottomHeight = 0

        // 取顶部与 ROLE_END 视图的占用高度
        ifVisible(getRoleView(RoleType.ROLE_TOP)) { topChild ->
            val lp = topChild.layoutParams as MarginLayoutParams
            topHeight = topChild.measuredHeight + lp.topMargin + lp.bottomMargin
        }

        // The height of END, not START, is reserved under the side views, because layoutPortrait
        // also ends the side views at END's top.
        ifVisible(getRoleView(RoleType.ROLE_END)) { endChild ->
            val lp = endChild.layoutParams as MarginLayoutParams
            bottomHeight = endChild.measuredHeight + lp.topMargin + lp.bottomMargin
        }

        // Uses the spec size, not the measured size; e.g. height 2000, TOP 200, END 300 and
        // padding of 20 plus 20 leave 1460 for the side views.
        val remainingHeight = heightSize - topHeight - bottomHeight - paddingTop - paddingBottom

        // 测量 ROLE_BOTTOM 与 MAX_ROLE 视图，高度填满剩余区域
        forEachMeasured(getRoleView(RoleType.ROLE_BOTTOM)) { bottomChild ->
            measureChildFillHeight(bottomChild, remainingHeight)
        }

        forEachMeasured(getRoleView(RoleType.MAX_ROLE)) { sideChild ->
            measureChildFillHeight(sideChild, remainingHeight)
        }
    }

    /**
     * 宽度不限，高度精确为 height
     */
    private fun measureChildFillHeight(child: View, height: Int) {
        // The width spec comes from an UNSPECIFIED parent, so a fixed width is kept and
        // wrap_content or match_parent are not limited by this layout. The height spec comes from
        // an EXACTLY parent of the given height, so match_parent fills that height minus the
        // vertical margins.
        val lp = child.layoutParams as MarginLayoutParams
        child.measure(
            getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                lp.leftMargin + lp.rightMargin,
                lp.width
            ),
            getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                lp.topMargin + lp.bottomMargin,
                lp.height
            )
        )
    }


    /**
     * Measures the child like measureChildWithMargins with no space used, and hands the caller its
     * height including vertical margins; the landscape path uses this for TOP.
     */
    private fun measureChildHeight(
        child: View,
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
        onHeightMeasured: (Int) -> Unit = {}
    ) {
        val lp = child.layoutParams as MarginLayoutParams

        child.measure(
            getChildMeasureSpec(
                widthMeasureSpec,
                paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin,
                lp.width
            ),
            getChildMeasureSpec(
                heightMeasureSpec,
                paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin,
                lp.height
            )
        )

        // 计算总边距
        val totalMargins = lp.topMargin + lp.bottomMargin
        // 计算测量高度（包含边距）
        val totalMeasuredHeight = child.measuredHeight + totalMargins

        // 通知调用者测量结果
        onHeightMeasured(totalMeasuredHeight)
    }


    /**
     * 测量侧边视图
     * @return 包含左右边距的测量宽度，视图不存在或不参与测量时为 0
     */
    private fun measureSideWidth(
        roleType: Int,
        widthSpec: Int,
        heightSize: Int,
        maxWidth: Int,
    ): Int {
        // Returns 0 when no view holds this role, or when it is GONE and measureAllChildren is
        // off, so the content keeps the full width.
        val child = getRoleView(roleType)
        if (child != null && (child.visibility != GONE || measureAllChildren)) {
            // START and END get a 300dp floor. With the 340dp ceiling passed in and the 0.3 ratio,
            // a 2400px width at density 3 with no padding gives 720, raised to 900; a 3600px width
            // gives 1080, cut to 1020.
            val minSize = if (roleType == RoleType.ROLE_START || roleType == RoleType.ROLE_END) {
                300.dp.toPx().toInt()
            } else {
                0
            }
            var measuredSize = 0
            // widthSpec is passed on as a plain size; the height is exact and clamped to
            // heightSize, which here is the height left under TOP.
            measureLandscapeChild(
                child,
                widthSpec,
                MeasureSpec.EXACTLY,
                heightSize,
                MeasureSpec.EXACTLY,
                minWidth = minSize,
                maxWidth = maxWidth,
                minHeight = 0,
                maxHeight = heightSize,
                widthRatio = .3f,
                heightRatio = 1.0f
            ) { width, _ -> measuredSize = width }
            // The returned width includes the child's horizontal margins, as reported through the
            // callback.
            return measuredSize
        }
        return 0
    }

    /**
     * 按比例和上下限测量子元素
     * @param child 要测量的子元素
     * @param widthMeasureSpec 可用宽度
     * @param widthMode 宽度测量模式
     * @param heightSize 可用高度
     * @param heightMode 高度测量模式
     * @param onSizeMeasured 宽度和高度的测量完成回调（包含margin）
     */
    private fun measureLandscapeChild(
        child: View,
        widthMeasureSpec: Int,
        widthMode: Int,
        heightSize: Int,
        heightMode: Int,
        minWidth: Int = 0,
        maxWidth: Int = Int.MAX_VALUE,
        minHeight: Int = 0,
        maxHeight: Int = Int.MAX_VALUE,
        widthRatio: Float = 1.0f,
        heightRatio: Float = 1.0f,
        onSizeMeasured: (width: Int, height: Int) -> Unit = { _, _ -> }
    ) {
        // widthMeasureSpec is used as a pixel size, not as a packed spec; every caller passes a
        // size.
        val lp = child.layoutParams as MarginLayoutParams
        val availableWidth =
            computeChildSize(widthMeasureSpec, paddingLeft + paddingRight, widthRatio, minWidth, maxWidth)

        // Height is the ratio times the size less vertical padding, then clamped; e.g. heightSize
        // 1400, padding of 20 and 20 and ratio 1 give 1360, and with a lower bound of 0 a negative
        // remainder becomes 0.
        val availableHeight =
            computeChildSize(heightSize, paddingTop + paddingBottom, heightRatio, minHeight, maxHeight)

        // The child's own width and height params then shape each spec: match_parent takes the
        // available size minus margins in the given mode, wrap_content gets an AT_MOST limit when
        // the mode is EXACTLY, and a fixed size is kept.
        val childWidthMeasureSpec = getChildMeasureSpec(
            MeasureSpec.makeMeasureSpec(availableWidth, widthMode),
            lp.leftMargin + lp.rightMargin,
            child.layoutParams.width
        )
        val childHeightMeasureSpec = getChildMeasureSpec(
            MeasureSpec.makeMeasureSpec(availableHeight, heightMode),
            lp.topMargin + lp.bottomMargin,
            child.layoutParams.height
        )
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)

        // Logs sizes only for ConstraintLayout children; the caller depth and offset handling is
        // the same as in layoutLandscape.
        val logger = LogUtils2
        val savedDepth = logger.config().callerDepth()
        val savedOffset = logger.config().callerOffset()
        if (logger.config().isEnabled()) {
            val previousDepth: Int
            val previousOffset: Int
            synchronized(logger.config()) {
                previousDepth = logger.config().callerDepth()
                previousOffset = logger.config().callerOffset()
            }
            logger.config().setCallerDepth(savedDepth)
            logger.config().setCallerOffset(savedOffset)
            try {
                if (child is ConstraintLayout) {
                    LogUtils2.d(
                        TAG,
                        "landscapeMeasure-->",
                        child.measuredWidth,
                        child.measuredHeight,
                        child,
                        MeasureSpec.getSize(childWidthMeasureSpec),
                        MeasureSpec.getSize(childHeightMeasureSpec)
                    )
                }
            } finally {
                // 日志输出后恢复调用层级配置
                synchronized(logger.config()) {
                    if (logger.config().callerDepth() == savedDepth && logger.config().callerOffset() == savedOffset) {
                        logger.config().setCallerDepth(previousDepth)
                        logger.config().setCallerOffset(previousOffset)
                    }
                }
            }
        }

        // Reports sizes including margins, so callers can subtract them directly from the space
        // that is left.
        onSizeMeasured(
            child.measuredWidth + lp.leftMargin + lp.rightMargin,
            child.measuredHeight + lp.topMargin + lp.bottomMargin,
        )

    }

    /**
     * The same FrameLayout-style pass as portrait measuring, except that the filter decides what
     * is skipped: children for which it returns true are neither measured nor counted.
     */
    private fun measureFiltered(widthMeasureSpec: Int, heightMeasureSpec: Int, filter: (View) -> Boolean) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        var maxWidth = 0
        var maxHeight = 0
        var childState = 0
        val measureMatchParentChildren =
            widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY
        matchParentChildren.clear()

        val childCount = childCount

        // 第一遍测量：计算最大尺寸和识别MATCH_PARENT子视图，filter 返回 true 的子视图跳过
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (measureAllChildren || child.visibility != GONE) {
                if(!filter(child)) {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                    val lp = child.layoutParams as LayoutParams

                    maxWidth = max(
                        maxWidth,
                        child.measuredWidth + lp.leftMargin + lp.rightMargin
                    )
                    maxHeight = max(
                        maxHeight,
                        child.measuredHeight + lp.topMargin + lp.bottomMargin
                    )

                    childState = combineMeasuredStates(childState, child.measuredState)

                    if (measureMatchParentChildren &&
                        (lp.width == ViewGroup.LayoutParams.MATCH_PARENT ||
                                lp.height == ViewGroup.LayoutParams.MATCH_PARENT)
                    ) {
                        matchParentChildren.add(child)
                    }
                }
            }
        }

        // 计算容器最终尺寸
        maxWidth += paddingLeft + paddingRight
        maxHeight += paddingTop + paddingBottom

        maxHeight = max(maxHeight, suggestedMinimumHeight)
        maxWidth = max(maxWidth, suggestedMinimumWidth)

        foreground?.let { drawable ->
            maxHeight = max(maxHeight, drawable.minimumHeight)
            maxWidth = max(maxWidth, drawable.minimumWidth)
        }

        // In landscape this measured size is provisional, because onMeasureLandscapeX overwrites
        // it with the spec sizes; the match_parent pass below still uses it.
        setMeasuredDimension(
            resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
            resolveSizeAndState(
                maxHeight,
                heightMeasureSpec,
                childState shl MEASURED_HEIGHT_STATE_SHIFT
            )
        )

        // 重新测量 match_parent 子视图
        val matchParentCount = matchParentChildren.size
        // Runs only with two or more match_parent children, using the measuredWidth and
        // measuredHeight set just above.
        if (matchParentCount > 1) {
            for (i in 0 until matchParentCount) {
                val child = matchParentChildren[i]
                val lp = child.layoutParams as MarginLayoutParams

                val childWidthMeasureSpec = if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    MeasureSpec.makeMeasureSpec(
                        max(
                            0,
                            measuredWidth - paddingLeft - paddingRight - lp.leftMargin - lp.rightMargin
                        ),
                        MeasureSpec.EXACTLY
                    )
                } else {
                    getChildMeasureSpec(
                        widthMeasureSpec,
                        paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin,
                        lp.width
                    )
                }

                val childHeightMeasureSpec = if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    MeasureSpec.makeMeasureSpec(
                        max(
                            0,
                            measuredHeight - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin
                        ),
                        MeasureSpec.EXACTLY
                    )
                } else {
                    getChildMeasureSpec(
                        heightMeasureSpec,
                        paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin,
                        lp.height
                    )
                }

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }
    }

    /**
     * Measures only the ROLE_NONE children first, then TOP, then the START/END column, then
     * CONTENT in the width left over, and last the two side views in the height left under TOP.
     */
    private fun onMeasureLandscapeX(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 测量没有 role 的子视图
        measureFiltered(widthMeasureSpec, heightMeasureSpec) { child -> getChildRoleType(child) != RoleType.ROLE_NONE }

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // 测量顶部Role视图
        var topHeight = 0
        forEachMeasured(getRoleView(RoleType.ROLE_TOP)) { topChild ->
            measureChildHeight(topChild, widthMeasureSpec, heightMeasureSpec) { height ->
                topHeight = height
            }
        }

        // No padding is taken off here; measureLandscapeChild subtracts vertical padding itself,
        // and the side views subtract it further down.
        val remainingHeight = heightSize - topHeight

        // Upper bound for the width of START and END: 340dp in pixels at this view's density.
        val maxSideWidth = 340.dp.toPx().toInt()

        val startWidth = measureSideWidth(RoleType.ROLE_START, widthSize, remainingHeight, maxSideWidth)
        val endWidth = measureSideWidth(RoleType.ROLE_END, widthSize, remainingHeight, maxSideWidth)

        // The content width leaves room for the wider of START and END, since both sit in the same
        // column; e.g. width 2400 with START 900 and END 0 gives 1500, less horizontal padding
        // inside measureLandscapeChild.
        forEachMeasured(getRoleView(RoleType.ROLE_CONTENT)) { contentChild ->

            measureLandscapeChild(
                contentChild,
                widthSize - maxOf(startWidth, endWidth),
                MeasureSpec.EXACTLY,
                remainingHeight,
                MeasureSpec.EXACTLY,
                minWidth = 0,
                maxWidth = Int.MAX_VALUE,
                minHeight = 0,
                maxHeight = Int.MAX_VALUE,
                widthRatio = 1.0f,
                heightRatio = 1.0f,
            )

        }

        // 测量 ROLE_BOTTOM 与 MAX_ROLE 视图，高度填满剩余区域
        val sideHeight = remainingHeight - paddingTop - paddingBottom
        // The side views get the height under TOP minus vertical padding, which matches
        // layoutLandscape stretching them from below TOP to the bottom padding.
        forEachMeasured(getRoleView(RoleType.ROLE_BOTTOM)) { bottomChild ->
            measureChildFillHeight(bottomChild, sideHeight)
        }

        forEachMeasured(getRoleView(RoleType.MAX_ROLE)) { sideChild ->
            measureChildFillHeight(sideChild, sideHeight)
        }

        // The result is always the spec sizes, whatever the measure modes, so under wrap_content
        // this view takes the whole size it is offered.
        setMeasuredDimension(widthSize, heightSize)
    }



    /**
     * 竖屏布局
     */
    private fun layoutPortrait(left: Int, top: Int, right: Int, bottom: Int) {
        /**
         * 水平参考获取
         */
        var contentLeft = paddingLeft
        // Right edge in this view's coordinates; contentLeft and contentRight are later moved in
        // by the content's margins and then used to place the side views.
        var contentRight = right - left - paddingRight

        /**
         * 垂直参考获取
         */
        var contentTop = paddingTop
        val contentBottom = bottom - top - paddingBottom
        // Bottom limit for the side views; it stays at the padded bottom unless a visible END view
        // moves it up to END's top.
        var sideBottom = contentBottom


        // 步骤1：布局 TOP 组件（自上而下）
        ifVisible(getRoleView(RoleType.ROLE_TOP)) { topView ->
            val lp = topView.layoutParams as MarginLayoutParams
            // TOP is placed at the padded top-left, and contentTop then becomes the y below its
            // bottom margin.
            val widthUsed = lp.leftMargin + contentLeft
            val heightUsed = contentTop + lp.topMargin

            topView.layout(
                widthUsed,
                heightUsed,
                widthUsed + topView.measuredWidth,
                heightUsed + topView.measuredHeight
            )

            // 更新 contentTop 为 TOP 组件的底部位置
            contentTop = heightUsed + topView.measuredHeight + lp.bottomMargin
        }

        // 步骤2：START 组件贴底布局
        ifVisible(getRoleView(RoleType.ROLE_START)) { startView ->
            val lp = startView.layoutParams as MarginLayoutParams
            val height = startView.measuredHeight
            // START and END are both pinned to the padded bottom at the left edge, so they overlap
            // when both are visible; only END changes sideBottom.
            val heightUsed = contentBottom - height - lp.bottomMargin
            val widthUsed = lp.leftMargin + contentLeft

            startView.layout(
                widthUsed,
                heightUsed,
                widthUsed + startView.measuredWidth,
                height + heightUsed
            )
        }

        // 步骤3：END 组件贴底布局，并记录其顶部位置
        ifVisible(getRoleView(RoleType.ROLE_END)) { endView ->
            val lp = endView.layoutParams as MarginLayoutParams
            val height = endView.measuredHeight
            val heightUsed = contentBottom - height - lp.bottomMargin
            val widthUsed = lp.leftMargin + contentLeft

            endView.layout(
                widthUsed,
                heightUsed,
                widthUsed + endView.measuredWidth,
                height + heightUsed
            )
            // The side views stop above END's top margin; e.g. bottom 2000, END height 300 and
            // margins of 10 on top and 20 below put END at 1680 and sideBottom at 1670.
            sideBottom = heightUsed - lp.topMargin
        }

        // 步骤4：CONTENT 组件填满内边距内的区域
        ifVisible(getRoleView(RoleType.ROLE_CONTENT)) { content ->
            val lp = content.layoutParams as MarginLayoutParams
            // CONTENT's bounds come from the padded area minus its margins, not from its measured
            // size, and it starts at paddingTop, so it covers the same area as TOP and the
            // bottom-pinned views.
            contentLeft += lp.leftMargin
            val heightUsed = paddingTop + lp.topMargin
            // contentLeft and contentRight keep the margin-adjusted values, so the side views line
            // up with the content's edges; e.g. width 1080, no padding and margins of 16 give 16
            // and 1064.
            contentRight -= lp.rightMargin

            content.layout(
                contentLeft,
                heightUsed,
                contentRight,
                contentBottom - lp.bottomMargin
            )
        }

        // 步骤5：两侧组件
        ifVisible(getRoleView(RoleType.ROLE_BOTTOM)) { bottomView ->
            layoutSideChild(bottomView, contentLeft, contentTop, sideBottom, true)
        }

        // MAX_ROLE is end-aligned to the content's right edge and ROLE_BOTTOM is start-aligned to
        // its left edge, both stretching from below TOP down to sideBottom.
        ifVisible(getRoleView(RoleType.MAX_ROLE)) { sideView ->
            layoutSideChild(sideView, contentRight, contentTop, sideBottom, false)
        }

        // 步骤6 GRAVITY 组件
        layoutGravityChildren(left, top, right, bottom)
    }




    /**
     * The role is read once, when the child is added, so changing roleType afterwards does not
     * update the map; a second child with the same role replaces the first one in the map.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        val roleType = child?.let { getChildRoleType(it) } ?: RoleType.ROLE_NONE
        if (roleType != RoleType.ROLE_NONE && child != null){
            roleViews.set(roleType,child)
        }

        // Children that implement the listener interfaces are subscribed to the holder:
        // AdaptiveUiListener for mode changes, and IndexListener for the post-layout call from
        // onLayout.
        if (child is AdaptiveUiListener){
            adaptiveUiValuesHolder.addValueListener(child)
        }
        if (child is IndexListener){
            adaptiveUiValuesHolder.addPostLayoutListener(child)
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)

        val roleType = child?.let { getChildRoleType(it) } ?: RoleType.ROLE_NONE
        // Removes the entry only if it still points to this child, so removing an earlier view
        // that a later one with the same role replaced keeps the later mapping.
        if (roleType != RoleType.ROLE_NONE && roleViews[roleType] === child){
            roleViews.remove(roleType)
        }

        if (child is AdaptiveUiListener){
            adaptiveUiValuesHolder.removeValueListener(child)
        }
        if (child is IndexListener){
            adaptiveUiValuesHolder.removePostLayoutListener(child)
        }
    }

    /**
     * Returns null when no child currently holds the role, and the measure and layout methods then
     * skip that role.
     */
    private fun getRoleView(role:Int): View? {
        return roleViews[role]
    }

    // 重写 onAttachedToWindow 方法
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Refreshes the mode from the current configuration through the setter, which dispatches
        // it to listeners; unlike dispatchConfigurationChanged, this does not request a layout
        // itself.
        adaptiveUiValues = resources.configuration.toOrientationValue()
    }

    // 重写 shouldDelayChildPressedState 方法
    override fun shouldDelayChildPressedState(): Boolean {
        // Returning false lets children show their pressed state at once instead of after the tap
        // delay.
        return false
    }
}
