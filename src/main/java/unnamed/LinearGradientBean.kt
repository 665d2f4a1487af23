/*
 * Describes a two-color linear gradient and applies it to a Paint, either as a cached
 * LinearGradient shader or as a plain color when both colors match. Colors come from fixed ints or
 * from ColorStateLists resolved against the last state set passed to updateColorsForState. Color,
 * coordinate and tile-mode changes mark the bean changed. The listener is told about a change only
 * while needsRedraw is set. getLinearGradient rebuilds the shader only when changed, then clears
 * the flag, so callers reuse the cached object between edits. Equality and hashing look only at
 * the four coordinates.
 */
package unnamed

import android.content.res.ColorStateList
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import androidx.annotation.ColorInt

/**
 * 线性渐变描述
 */
class LinearGradientBean @JvmOverloads constructor(
    var x0: Float, var y0: Float, var x1: Float, var y1: Float) {


    /** 渐变平铺模式 */
    var tileMode : Shader.TileMode = Shader.TileMode.CLAMP
        set(value) {
            if (field != value){
                field = value
                needsRedraw = true
                setChanged(true)
            }
        }

    /** 开始色 */
    @ColorInt private var startColor : Int? = null


    /** 结束色 */
    @ColorInt private var endColor : Int? = null


    /** 是否有状态变化 */
    private var changed: Boolean = false


    /** 是否需要通知监听，默认true */
    private var needsRedraw = true


    /**
     * 对象拷贝
     */
    fun copy(x0 : Float = this.x0,y0: Float = this.y0,x1: Float = this.x1,y1:Float = this.y1) : LinearGradientBean {
        // Only coordinates are copied; colors, tile mode, cached gradient and listener start
        // fresh.
        return LinearGradientBean(x0,y0,x1,y1)
    }


    private var gradient: LinearGradient? = null


    override fun hashCode(): Int {
      return  ((x0.hashCode()*31 + y0.hashCode()) *31 + x1.hashCode()) * 31 + y1.hashCode()
    }

    /**
     * Matches hashCode, since both depend on x0, y0, x1 and y1 alone.
     */
    override fun equals(other: Any?): Boolean =
        if (this === other) true
        else other is LinearGradientBean && x0.compareTo(other.x0) == 0 && y0.compareTo(other.y0) == 0 && x1.compareTo(other.x1) == 0 && y1.compareTo(other.y1) == 0

    constructor() : this(0f,0f,0f,0f)

    /**
     * 更新画笔
     */
    fun applyToPaint(paint: Paint){
        var startColorInt = startColor;
        // A gradient shader is used when no start color is set or the two colors differ. Equal
        // colors, for example both 0xFFFF0000, clear the shader and paint that single color
        // instead.
        if(startColorInt == null || startColorInt != endColor) {
            paint.shader = getLinearGradient()
        } else {
            paint.shader = null
            paint.color = startColorInt
            setChanged(false)
        }

    }

    /**
     * 获取梯度
     */
    fun getLinearGradient(): LinearGradient? {
        // Clearing the flag before rebuilding means repeated calls return the same LinearGradient
        // until the next change.
        if(!changed) return gradient
        setChanged(false)
        // Both colors are needed; if either is missing, the cached gradient becomes null.
        if (startColor != null && endColor != null) {
            gradient = LinearGradient(x0, y0, x1, y1, startColor!!, endColor!!, tileMode)
        } else {
            gradient = null
        }
        return gradient
    }


    // 是否是状态颜色
    fun hasStatefulColor(): Boolean {
        if (startColorList != null && startColorList!!.isStateful) return true
        if (endColorList != null && endColorList!!.isStateful) return true
        return false
    }




    // 开始颜色状态
    private var startColorList: ColorStateList? = null

    // 结束颜色状态
    private var endColorList: ColorStateList? = null




    //是否被修改
    fun isChanged(): Boolean {
        return this.changed
    }

    // 设置纯色
    fun setSolidColor(
        @ColorInt color: Int
    ) {
        startColorList = null
        endColorList = null
        setColor(color)
    }

    fun setColorStateList(colorStateList: ColorStateList?) {
        setColorStateLists(colorStateList, colorStateList)
    }


    fun setColor(color: Int) {
        applyColors(color, color)
    }


    fun setColors(startColor: Int, endColor: Int) {
        startColorList = null
        endColorList = null
        applyColors(startColor, endColor)
    }


    fun setColorStateLists(
        startColorList: ColorStateList?,
        endColorList: ColorStateList?
    ) {
        this.startColorList = startColorList
        this.endColorList = endColorList
        // Before any state has been applied, each list's default color is used, and a missing list
        // gives 0.
        if (stateColors == null) {
            applyColors(
                if (startColorList != null) startColorList.defaultColor else 0,
                if (endColorList != null) endColorList.defaultColor else 0
            )
            return
        }
        updateColorsForState(stateColors!!)
    }

    private var stateColors: IntArray? =  null


    fun setChanged(changed: Boolean) {
        this.changed = changed
        // needsRedraw is consumed here, so later setChanged(true) calls stay silent until a setter
        // re-arms it.
        if (changed && needsRedraw) {
            needsRedraw = false
            listener?.onGradientChanged(this)
        }
    }


    fun applyColors(
        @ColorInt startColor: Int,
        @ColorInt endColor: Int
    ) {
        this.startColor = startColor
        this.endColor = endColor
        needsRedraw = true
        setChanged(true)
    }


    fun setCoordinates(
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        needRemind : Boolean = true
    ){
        this.x0 = x0
        this.y0 = y0
        this.x1 = x1
        this.y1 = y1
        // Passing needRemind = false updates the coordinates and marks the bean changed without
        // notifying the listener.
        needsRedraw = needRemind
        setChanged(true)
    }

    fun setGradient(gradient: LinearGradient?){
        // This does not touch the changed flag, so getLinearGradient keeps returning this object
        // until the next edit.
        this.gradient = gradient
    }


    /**
     * Update the view color with respect to the specified state.
     */
    fun updateColorsForState(stateSet: IntArray): Boolean {
        // The state is kept so that setColorStateLists can resolve new lists against it later.
        stateColors = stateSet
        var newStartColor: Int
        var newEndColor: Int
        val oldStartColor = startColor
        val oldEndColor = endColor
        var changed = false
        if (startColorList != null || endColorList != null) {
            // The previous color is the fallback for states the list does not cover, and a missing
            // list yields 0.
            startColor = startColorList?.getColorForState(stateSet, oldStartColor ?: 0) ?: 0
            changed = oldStartColor != startColor
            // When one list serves both ends, the end color copies the start color instead of a
            // second lookup.
            if (endColorList !== startColorList) {
                endColor = endColorList?.getColorForState(stateSet, oldEndColor ?: 0) ?: 0
                if (!changed) {
                    changed = oldEndColor != endColor
                }
            } else {
                endColor = startColor
                if (!changed) {
                    changed = oldEndColor != endColor
                }
            }
            newStartColor = startColor!!
            newEndColor = endColor!!
            if (changed) {
                // Colors are re-applied only when one actually differs, so the listener fires only
                // on real state changes.
                applyColors(newStartColor, newEndColor)
            }
        }
        return changed
    }

    /**
     * 监听梯度状态改变
     */
    var listener: OnGradientChangeListener? = null

    interface OnGradientChangeListener {
        // 梯度状态改变
        fun onGradientChanged(bean: LinearGradientBean)
    }

    override fun toString(): String {
        return "LinearGradientBean(mX0=$x0, mY0=$y0, mX1=$x1, mY1=$y1, " +
                " mTileMode=$tileMode, " +
                "mColor0=$startColor, mColor1=$endColor, isChange=$changed" +
                ", onLinearGradientChangeListener=$listener)"
    }


}
