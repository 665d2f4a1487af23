/*
 * Maps an integer tool type to a liquify tool, creating each tool on first request and caching it
 * in an int-keyed map plus a one-entry last-hit slot. getOrCreateMesh checks the slot first, then
 * the map, then createMesh. On a slot miss it pushes the current controller slider values into the
 * tool. Type 6 has no tool of its own and shares the type-5 instance.
 */
package unnamed

import android.content.Context
import androidx.collection.mutableIntObjectMapOf
import androidx.compose.runtime.Stable
import com.ralbenex.newphotofix.controller.liquify.LiquifyController2

/**
 * 网格工具缓存与初始化：根据工具类型创建/复用对应的液化算法。
 */
class LiquifyMeshCache(
    private val context: Context,
    private val controller: LiquifyController2
) {
    /** 缓存 type -> mesh。 */
    private val meshCache = mutableIntObjectMapOf<LiquifyTool?>()

    /** 最近一次命中的网格缓存，减少 map 查找。 */
    private val entryHead = MeshEntry(Int.MIN_VALUE, null)

    /** 按工具类型获取或创建对应的网格工具。 */
    @Stable
    fun getOrCreateMesh(type: Int): LiquifyTool? {
        // A slot hit returns the tool without reapplying slider values, so the radius and warp are
        // re-read only when the requested type changes.
        if (entryHead.key == type){
            return entryHead.value
        }
        var result = meshCache.get(type)
        if (null == result) {
            result = createMesh(type)
            meshCache.set(type, result)
        }

        result?.apply {
            radius = getRadiusSource(type).getValue()
            if (this is LiquifyDeformBrush) {
                warp(getTypeRadiusProvider(type).getValue())
            }
            if (this is LiquifyPinBrush){
                // The flag is true only when the tool is requested as type 5; asking for type 6
                // returns the same instance with the flag set to false.
                setFlag(type == 5)
            }
        }
        debugLog("create meshType = $type, proxy = $result")
        entryHead.put(key = type, value = result)
        return result
    }

    /** 获取鼓包/扭曲强度使用的参数源。 */
    @Stable
    fun getTypeRadiusProvider(type: Int) =
        when (type) {
            2 -> controller.offsetSlider
            else ->controller.angleSlider
        }
    /** 获取画笔半径实际使用的参数源。 */
    @Stable
    fun getRadiusSource(type: Int) =
        when (type) {
            5, 6 -> controller.strengthSlider
            else -> controller.sizeSlider
        }

    /** 根据类型创建对应的网格算法实例。 */
    fun createMesh(type: Int): LiquifyTool? {
        val radius = getRadiusSource(type)
        val typeRadius = getTypeRadiusProvider(type)
        return when (type) {
            0 -> RadialLiquifyTool(radius.getValue())
            1 -> LiquifySmoothTool(radius.getValue())
            2 -> LiquifyBulgeEffect(radius.getValue(), typeRadius.getValue()) {
                typeRadius.setValueProgrammatically(0f)
            }
            3 -> LiquifyDeformBrush(radius.getValue(), typeRadius.getValue()) {
                typeRadius.setValueProgrammatically(0f)
            }
            4 -> PinchBrush(radius.getValue())
            5 -> LiquifyPinBrush(context, radius.getValue())
            // Recursing here caches the type-5 tool under key 5 and briefly points the slot at 5;
            // the caller then overwrites the slot with key 6.
            6 -> getOrCreateMesh(5)
            else -> null
        }
    }

    /**
     * The key starts at Int.MIN_VALUE in entryHead, so no real type matches before the first put.
     */
    class MeshEntry  (private var keyValue: Int, private var meshValue: LiquifyTool?): MutableMap.MutableEntry<Int, LiquifyTool?> {

        override val key: Int
            get() = keyValue

        override val value: LiquifyTool?
            get() = meshValue

        fun put(key: Int, value: LiquifyTool?)  {
            setKey(key)
            setMeshValue(value)
        }

        fun setKey(answer: Int) {
            keyValue = answer
        }

        override fun setValue(newValue: LiquifyTool?) : LiquifyTool? {
            val oldValue =  value
            setMeshValue(newValue)
            return  oldValue
        }

        fun setMeshValue(newValue: LiquifyTool?) {
            meshValue = newValue
        }
    }
}
