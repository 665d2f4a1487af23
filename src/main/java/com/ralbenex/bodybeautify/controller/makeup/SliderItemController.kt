package com.ralbenex.bodybeautify.controller.makeup

import androidx.collection.mutableObjectFloatMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.util.lerp
import unnamed.MaterialItemData
import unnamed.MaterialRequestFactory
import unnamed.PainterSliderState
import unnamed.SliderScope
import unnamed.createSliderState

/**
 * 基于滑杆的美妆控制器抽象类，用于管理带滑杆控制的美妆控制器
 *
 * @param T 美妆数据项类型，必须继承自 [MaterialItemData]
 */
abstract class SliderItemController<T : MaterialItemData> :
    MakeupState.MakeupController2,
    MaterialRequestFactory<T> {

    /**
     * 值变化监听器，当滑杆值变化时回调
     */
    private var valueChangedListener: (() -> Unit)? = null

    /**
     * 当前选中的美妆数据项
     */
    private val selectedItem = mutableStateOf<T?>(null)

    /**
     * 美妆数据项列表，延迟初始化
     */
    private val itemList: List<T> by lazy { fetchItems() }

    /**
     * 各数据项的值映射表，键为数据项，值为对应的滑杆值
     */
    private val itemValues = mutableObjectFloatMapOf<T>()

    /**
     * 滑杆状态，延迟初始化
     */
    private val slider by lazy { createSlider() }


    /**
     * 设置当前选中的美妆数据项
     *
     * @param item 要设置为选中的美妆数据项
     */
    fun setSelectedItem(item: T?) {
        // The slider is moved to the item's stored value, or to its default mapped into slider
        // units when nothing is stored yet.
        selectedItem.value = item
        if (item != null) {
            val value = getItemValue(item)
            // commitValue ignores changes not flagged as from the user, so if the slider reports
            // this update that way, nothing is written to itemValues and the item still falls back
            // to its default.
            configSource.setValueProgrammatically(value)
        }
        // The listener also fires when the selection is cleared with null.
        notifyValueChanged()
    }


    /**
     * 设置值变化监听器
     *
     * @param listener 值变化时的回调函数
     */
    fun setValueChangedListener(listener: (() -> Unit)?) {
        this.valueChangedListener = listener
    }

    /**
     * 判断控制器是否激活
     *
     * @return 如果选中项的状态为2则返回true，否则返回false
     */
    override fun isActive(): Boolean {
        // Only an item of access type 2 (VIP) counts as active. With no selection the
        // controller is never active.
        return selectedItem.value?.accessType == 2
    }

    /**
     * 获取配置数据源，返回滑杆状态
     *
     * @return 配置数据源，返回滑杆状态
     */
    override val configSource: PainterSliderState
        get() {
            return slider
        }

    /**
     * 判断控制器是否被锁定
     *
     * @return 如果有选中的数据项则返回true，否则返回false
     */
    override val isLocked: Boolean
        get() {
            // Any selection locks, whatever its state, so isLocked can be true while isActive is
            // false.
            return selectedItem.value != null
        }

    /**
     * 获取当前选中项的显示值
     *
     * @return 当前选中项的显示值，未选中时返回0f
     */
    val currentValue: Float
        get() {
            val item = selectedItem.value
            return if (item != null) {
                getDisplayValue(item)
            } else {
                0f
            }
        }

    /**
     * 获取数据项项的显示值
     *
     * @param item 数据项
     * @return 数据项对应的显示值
     */
    fun getDisplayValue(item: T): Float {
        // An item with no stored value returns its default directly, not via the slider mapping
        // and back, so no rounding error is added.
        if (!itemValues.containsKey(item)) return getDefaultValue(item)
        val sliderValue = getItemValue(item)
        return fromSliderValue(item, sliderValue)
    }

    /**
     * 获取美妆数据项列表
     *
     * @return 美妆数据项列表
     */
    fun getItems(): List<T> {
        return itemList
    }

    /**
     * 获取当前选中的美妆数据项
     *
     * @return 当前选中的美妆数据项
     */
    fun getSelectedItem(): T? {
        return selectedItem.value
    }

    /**
     * 获取指定数据项的值，如果不存在则返回默认值
     *
     * @param item 美妆数据项
     * @return 数据项对应的值
     */
    fun getItemValue(item: T): Float {
        // The default is recomputed on each call and is never stored.
        return itemValues.getOrElse(item) {
            val defaultVal = getDefaultValue(item)
            toSliderValue(item, defaultVal)
        }
    }

    /**
     * 将数据项的实际值转换为滑杆值
     *
     * @param item 美妆数据项
     * @param value 数据项的实际值
     * @return 转换后的滑杆值
     */
    fun toSliderValue(item: T, value: Float): Float {
        val range = getValueRange(item)
        // Linear mapping. For example, with an item range of 0..2 and a slider range of 0..1, the
        // value 0.5 becomes 0.25.
        return mapValueRange(value, range, configSource.getValueRange())
    }

    /**
     * 将滑杆值转换为数据项的实际值
     *
     * @param item 美妆数据项
     * @param value 滑杆上的值
     * @return 转换后的数据项实际值
     */
    fun fromSliderValue(item: T, value: Float): Float {
        val range = getValueRange(item)
        return mapValueRange(value, configSource.getValueRange(), range)
    }


    /**
     * 通知值变化
     */
    fun notifyValueChanged() {
        valueChangedListener?.invoke()
    }

    /**
     * 滑杆拖动开始
     */
    open fun onDragStart() {
    }

    /**
     * 滑杆拖动结束
     */
    open fun onDragEnd() {
    }

    /**
     * 值提交到控制器
     *
     * @param fromUser 是否是用户交互
     * @param value 滑杆值
     */
    open fun commitValue(fromUser: Boolean, value: Float) {
        // Only user changes are stored. With no selection the value is dropped. The slider value
        // is stored first, then converted to item units for onValueApplied, then listeners are
        // told.
        if (fromUser) {
            selectedItem.value?.let { item ->
                itemValues[item] = value
                val controllerValue = fromSliderValue(item, value)
                onValueApplied(item, controllerValue)
                notifyValueChanged()
            }
        }
    }

    /**
     * 值应用到控制器
     */
    open fun onValueApplied(item: T, value: Float) {
    }

    /**
     * 实际执行一次选中处理
     *
     * @param item 美妆数据项，可为空
     * @param value 数据项的值
     */
    fun selectWithValue(item: T?, value: Float) {
        selectedItem.value = item
        if (item != null) {
            // Clamped to the slider range, so an out-of-range item value is stored as the nearest
            // end. Unlike setSelectedItem, no listener is notified here.
            val myValue = toSliderValue(item, value).coerceIn(configSource.getValueRange())
            itemValues[item] = myValue
            //更新配置参数
            configSource.setValueProgrammatically(myValue)
        }
    }

    /**
     * 映射数值范围，将值从一个范围映射到另一个范围
     *
     * @param value 要映射的值
     * @param sourceRange 源范围
     * @param targetRange 目标范围
     * @return 映射后的值
     */
    fun mapValueRange(
        value: Float,
        sourceRange: ClosedFloatingPointRange<Float>,
        targetRange: ClosedFloatingPointRange<Float>
    ): Float {
        // An empty source range would divide by zero, so it maps to the target start.
        if (sourceRange.start == sourceRange.endInclusive) return targetRange.start
        // lerp does not clamp, so values outside the source range extrapolate. For example, 30 in
        // 0..100 mapped to -1..1 gives a fraction of 0.3 and a result of -0.4.
        val fraction = (value - sourceRange.start) / (sourceRange.endInclusive - sourceRange.start)
        return lerp(targetRange.start, targetRange.endInclusive, fraction)
    }


    /**
     * 获取美妆数据项原始数据元素
     *
     * @return 美妆数据项原始数据元素
     */
    abstract fun getItemSource(): ItemSource<T>

    /**
     * 获取指定数据项的默认值
     *
     * @param item 美妆数据项
     * @return 数据项的默认值
     */
    abstract fun getDefaultValue(item: T): Float

    /**
     * 获取指定数据项的有效值范围
     *
     * @param item 美妆数据项
     * @return 数据项的值范围
     */
    abstract fun getValueRange(item: T): ClosedFloatingPointRange<Float>

    /**
     * 从数据源获取美妆数据项列表
     *
     * @return 美妆数据项列表
     */
    private fun fetchItems(): List<T> = getItemSource().getItems()

    /**
     * 创建滑杆状态，并设置相关监听器
     *
     * @return 初始化完成的滑杆状态
     */
    private fun createSlider(): PainterSliderState {
        // Built lazily on the first access to configSource.
        val slider = createSliderState(valueRange = 0f..1f, mappedRange = 0f..100f)
            .withLinearValue(40f)

        // Method references route slider events through the open hooks, so subclass overrides of
        // onDragStart, onDragEnd and commitValue take effect.
        // The slider reports no drag start; its drag end comes through addDragEndListener.
        slider.addDragEndListener(::onSliderEnd)
        slider.setOnValueChangeListener(::onSliderChange)

        return slider
    }

    /**
     * 滑杆值变化回调处理
     *
     * @param state 滑杆状态
     * @param value 当前值
     * @param fromUser 是否是用户交互
     */
    private fun onSliderChange(state: SliderScope, value: Float, fromUser: Boolean) {
        commitValue(fromUser, value)
    }

    /**
     * 滑杆开始滑动回调
     *
     * @param state 滑杆状态
     */
    private fun onSliderStart(state: SliderScope) {
        onDragStart()
    }

    /**
     * 滑杆停止滑动回调
     *
     * @param state 滑杆状态
     */
    private fun onSliderEnd(state: SliderScope) {
        onDragEnd()
    }

    /**
     * 美妆数据源接口
     *
     * @param T 美妆数据项类型
     */
    interface ItemSource<T : MaterialItemData> {

        /**
         * 获取美妆数据项列表
         *
         * @return 美妆数据项列表
         */
        fun getItems(): List<T>

    }

}
