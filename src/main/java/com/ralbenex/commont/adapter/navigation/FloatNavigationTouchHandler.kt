/*
 * Decides from a raw touch stream whether a drag on the RecyclerView is a vertical pull on the
 * navigation sheet. It tracks that pull as a sheet state plus a clamped offset.
 * onInterceptTouchEvent watches from ACTION_DOWN until movement passes the touch slop. It then
 * either gives up (horizontal move, long press, lost pointer or pull disabled) or claims the
 * gesture and moves the sheet to partially expanded. While partially expanded, onTouchEvent feeds
 * the finger's vertical distance through dispatchRawDelta and hides the sheet on release or
 * cancel. State changes reach onStateChanged and the DropUpListener, and checkExpandNeeded calls
 * onDismiss once the offset passes half the sheet height.
 */
package com.ralbenex.commont.adapter.navigation

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.compose.material3.SheetValue
import androidx.recyclerview.widget.RecyclerView
import unnamed.Logger3
import kotlin.math.abs

/**
 * 近端悬浮导航的触摸处理器
 * 负责处理导航控件的触摸拖拽逻辑，包括上拉/下拉状态管理
 */
class FloatNavigationTouchHandler(
    private val recyclerView: RecyclerView,
    private val navigationProvider: () -> ControllerNavigationView.DropUpListener?
) {
    companion object {
        private const val TAG = "FloatNavigationTouchHandler"
        /**
         * STATE_DOWN means the direction is still undecided; any other state stops interception
         * until the next ACTION_DOWN.
         */
        private const val STATE_NONE = -1
        private const val STATE_DOWN = 0
        private const val STATE_HORIZONTAL = 1
        private const val STATE_VERTICAL = 2
    }

    private val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout()
    
    // 触摸状态
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var touchState = STATE_DOWN
    /**
     * Drag offset in pixels from the down point. dispatchRawDelta keeps it within minOffset and
     * maxOffset, so upward pulls show as negative values.
     */
    var consumeSum = 0 // 累计消费量
        private set
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    
    // 状态管理
    var sheetValue: SheetValue = SheetValue.Hidden
        private set
    
    // 回调
    private var onStateChanged: ((SheetValue, Int) -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null
    
    // 约束值
    private val minOffset = Int.MIN_VALUE
    private var maxOffset = 0

    /**
     * 输出调试日志，输出期间临时写入当前的日志配置，结束后若未被改动则恢复原值
     */
    private inline fun log(message: () -> String) {
        val settings = Logger3.instance.settings()
        val offset = settings.offset()
        val depth = settings.depth()
        if (!settings.isEnabled()) return
        val (savedOffset, savedDepth) = synchronized(settings) {
            settings.offset() to settings.depth()
        }
        settings.setOffset(offset)
        settings.setDepth(depth)
        try {
            Logger3.log(TAG, message())
        } finally {
            synchronized(settings) {
                // The saved values are written back only when the settings still hold what this
                // call wrote before logging.
                if (settings.offset() == offset && settings.depth() == depth) {
                    settings.setOffset(savedOffset)
                    settings.setDepth(savedDepth)
                }
            }
        }
    }

    /**
     * 检查是否拦截触摸事件
     */
    fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
                touchState = STATE_DOWN
                activePointerId = event.getPointerId(0)
                return false // 初始阶段不拦截
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchState != STATE_DOWN) return false
                
                // 检测长按
                if (event.eventTime - event.downTime > longPressTimeout) {
                    touchState = STATE_NONE
                    log { "onInterceptTouchEvent: exceed long press timeout" }
                    return false
                }
                
                // Only the pointer recorded at ACTION_DOWN is followed; if it is gone, the gesture
                // is abandoned.
                val pointerIndex = event.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    touchState = STATE_NONE
                    return false
                }
                
                val touchX = event.getX(pointerIndex)
                val touchY = event.getY(pointerIndex)
                val dx = touchX - touchDownX
                val dy = touchY - touchDownY
                
                val absDx = abs(dx)
                val absDy = abs(dy)
                
                // 检查是否超过触摸滑动阈值
                if (absDy > touchSlop || absDx > touchSlop) {
                    // Vertical wins only when it dominates and either moves up or the sheet is
                    // already shown. For example, with slop 8, dx=5 and dy=-20 counts as vertical,
                    // while dy=+20 on a hidden sheet counts as horizontal and is not intercepted.
                    if (absDy > absDx && (dy < 0 || sheetValue != SheetValue.Hidden)) {
                        // 垂直滑动：检查是否可以拦截
                        if (!isDropUpEnabled()) {
                            touchState = STATE_NONE
                            log { "onInterceptTouchEvent: drop up is disabled" }
                            return false
                        }
                        // The distance already moved, for example -20, becomes the starting offset
                        // through showPartially, so later deltas in onTouchEvent continue from it.
                        touchState = STATE_VERTICAL
                        // 禁止父View拦截事件
                        recyclerView.requestDisallowInterceptTouchEvent(true)
                        log { "onInterceptTouchEvent: intercept vertical drag" }
                        // 显示部分状态（如果当前是隐藏状态）
                        showPartially(dy.toInt())
                        return true // 拦截事件
                    } else {
                        touchState = STATE_HORIZONTAL
                        return false // 水平滑动不拦截
                    }
                }
                return false // 继续观察，不拦截
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchState = STATE_NONE
                return false
            }
        }
        return false
    }

    /**
     * 处理触摸事件
     */
    fun onTouchEvent(event: MotionEvent) {
        // Only a partially expanded sheet follows the finger; touches in the expanded or hidden
        // state are ignored here.
        if (sheetValue != SheetValue.PartiallyExpanded) return
        
        when (event.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                hide()
            }
            else -> {
                val pointerIndex = event.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    hide()
                    return
                }
                val touchY = event.getY(pointerIndex)
                val dy = (touchY - touchDownY).toInt()
                // 计算增量并分发
                val deltaY = dy - consumeSum
                dispatchRawDelta(deltaY)
            }
        }
    }

    /**
     * 分发原始滚动增量
     */
    fun dispatchRawDelta(delta: Int): Int {
        // Returns how much of delta was applied. For example, consumeSum -30 with delta +50 is
        // clamped to 0, consuming 30. Zero deltas and fully clamped ones return 0 without
        // notifying.
        if (delta == 0) return 0
        val currentOffset = consumeSum
        val newOffset = (currentOffset + delta).coerceIn(minOffset, maxOffset)
        val consumed = newOffset - currentOffset
        
        if (consumed == 0) return 0
        
        consumeSum = newOffset
        log { "dispatchRawDelta: delta=$delta, consumed=$consumed, consumeSum=$consumeSum" }
        onStateChanged?.invoke(sheetValue, consumeSum)
        return consumed
    }

    /**
     * 更新状态
     */
    fun updateState(sheetValue: SheetValue, consumeSum: Int = 0) {
        // Sets state and offset directly, without invoking onStateChanged or the drop-up listener.
        this.sheetValue = sheetValue
        this.consumeSum = consumeSum
    }

    /**
     * 设置展开状态
     */
    fun expand() {
        sheetValue = SheetValue.Expanded
    }

    /**
     * 设置折叠状态
     */
    fun collapseIfExpanded() {
        // Moving from Expanded to PartiallyExpanded first lets hide run, which resets the offset,
        // clears drop-up and reports Hidden.
        if (sheetValue == SheetValue.Expanded) {
            sheetValue = SheetValue.PartiallyExpanded
            hide()
        }
    }

    /**
     * 设置消除时回调
     */
    fun setOnDismiss(callback: (() -> Unit)?) {
        this.onDismiss = callback
    }

    /**
     * 设置状态变化回调
     */
    fun setOnStateChanged(callback: ((SheetValue, Int) -> Unit)?) {
        this.onStateChanged = callback
    }

    /**
     * 检查是否启用上拉
     */
    private fun isDropUpEnabled(): Boolean {
        // 检查RecyclerView是否在滚动
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            // Refuses while the list is scrolling. Otherwise the listener decides, and with no
            // listener the pull is allowed.
            log { "isEnabledDropUp: recyclerView is scrolling" }
            return false
        }
        
        // 检查是否允许上拉
        return navigationProvider()?.isDropUp() ?: true
    }

    /**
     * 部分展开控件
     */
    private fun showPartially(initialConsume: Int = 0) {
        // Acts only from Hidden, so repeated calls keep the first initial offset.
        if (sheetValue == SheetValue.Hidden) {
            sheetValue = SheetValue.PartiallyExpanded
            consumeSum = initialConsume
            navigationProvider()?.setDropUp(true)
            onStateChanged?.invoke(sheetValue, consumeSum)
        }
    }

    /**
     * 隐藏控件
     */
    private fun hide() {
        if (sheetValue == SheetValue.PartiallyExpanded) {
            sheetValue = SheetValue.Hidden
            consumeSum = 0
            navigationProvider()?.setDropUp(false)
            onStateChanged?.invoke(sheetValue, consumeSum)
        }
    }

    /**
     * 检查是否需要展开
     */
    fun checkExpandNeeded(sheetHeight: Int) {
        // For example, height 400 gives halfHeight 200, and consumeSum -250 triggers onDismiss.
        // Integer division drops the remainder for odd heights.
        val halfHeight = sheetHeight / 2
        log { "checkExpandNeeded: consumeSum=$consumeSum, halfHeight=$halfHeight" }
        // 拖拽超过一半高度时触发回调
        if (abs(consumeSum) > halfHeight) {
            onDismiss?.invoke()
        }
    }

    /**
     * 请求不拦截触摸事件
     */
    fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        log { "onRequestDisallowInterceptTouchEvent: $disallowIntercept" }
        // A child claiming the gesture before the direction is decided ends interception for that
        // gesture. Once the state is vertical or horizontal, it is left unchanged.
        if (disallowIntercept && touchState == STATE_DOWN) {
            touchState = STATE_NONE
        }
    }
}
