/*
 * Keeps layout coordinates for highlight areas keyed by int, and tells registered listeners when
 * an area is added or removed. putHighlightArea and removeHighlightArea change the map, log, then
 * pass the area key to every callback in invalidateCallbacks. Area callbacks wrap a listener and
 * forward only when their bit mask overlaps the key. A separate pair, invalidateArea and
 * clearInvalidated, drives the Compose state invalidatedArea and isInvalidated, and does not reach
 * the callbacks.
 */
package unnamed

import androidx.collection.mutableIntObjectMapOf
import androidx.collection.mutableScatterSetOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates

/*手动无效化区域*/
class GuideState : GuideListener {

    /**
     * Being a data class, two wrappers with the same area and callback are equal, so the set holds
     * only one of them.
     */
    data class AreaInvalidateCallbacks(val area: Int, val callback: (Int) -> Unit) :
        (Int) -> Unit {

        override fun invoke(invalidatedArea: Int) {
            // Bitwise overlap test: with area 6 (bits 2 and 4), a key of 2 gives 6 and 2 = 2 and
            // is forwarded, while a key of 1 gives 0 and is dropped.
            if ((area and invalidatedArea) != 0) {
                callback(invalidatedArea)
            }
        }
    }

    /*
    **
      * 高亮区域的坐标
    **
    */
    val highlightAreas = mutableIntObjectMapOf<LayoutCoordinates>()

    /*
    **
     * 需要无效化的回调
    **
    */
    val invalidateCallbacks = mutableScatterSetOf<(Int) -> Unit>()

    /*
    **
     * 是否已无效化
    **
    */
    var isInvalidated by mutableStateOf(false)
        private set

    /*
    **
      * 无效化区域的类型
    **
    */
    var invalidatedArea by mutableIntStateOf(0)
        private set

    /*
    **
     * 高亮颜色
    **
    */
    val highlightColor = Color(0xD9000000)

    fun clearInvalidated() {
        isInvalidated = false
    }

    /*
    **
      * 获取指定区域的坐标
    **
    */
    fun getCoordinates(area: Int): LayoutCoordinates? {
        return highlightAreas[area]
    }

    /*
    **
     * 无效化指定区域
    **
    */
    fun notifyInvalidated(area: Int) {
        LogUtils2.d2("GuideState", "invalidate area=$area")

        invalidateCallbacks.forEach {
            it.invoke(area)
        }
    }

    fun putHighlightArea(area: Int, coordinates: LayoutCoordinates) {
        highlightAreas[area] = coordinates

        LogUtils2.d2("GuideState", "putHighlightArea area=$area, coordinates=$coordinates")

        // Runs after the map update, so callbacks that call getCoordinates see the new or removed
        // entry.
        notifyInvalidated(area)
    }

    /*
    **
     * 添加区域无效化回调
    **
    */
    fun addAreaCallback(area: Int, callback: (Int) -> Unit) {
        // An area of 0 could never overlap any key, so no wrapper is stored for it.
        if (area == 0) {
            return
        }

        invalidateCallbacks.add(AreaInvalidateCallbacks(area, callback))
    }

    /*
    **
     * 添加全局无效化监听
    **
    */
    fun addCallback(callback: (Int) -> Unit) {
        invalidateCallbacks.add(callback)
    }

    /*
    **
     * 移除高亮区域
    **
    */
    fun removeHighlightArea(area: Int) {
        highlightAreas.remove(area)

        LogUtils2.d2("GuideState", "removeHighlightArea area=$area")

        notifyInvalidated(area)
    }

    /*
    **
      * 无效化指定区域
    **
    */
    fun invalidateArea(area: Int = 0) {
        invalidatedArea = area
        isInvalidated = true
    }

    /*
    **
      * 移除区域无效化回调
    **
    */
    fun removeAreaCallback(area: Int, callback: (Int) -> Unit) {
        if (area == 0) {
            return
        }

        invalidateCallbacks.removeIf { it is AreaInvalidateCallbacks && it.callback == callback && it.area == area }
    }

    /*
    **
     * 移除全局无效化监听
    **
    */
    fun removeCallback(callback: (Int) -> Unit) {
        invalidateCallbacks.remove(callback)
    }

    override fun dispose() {
        super.dispose()
    }

}
