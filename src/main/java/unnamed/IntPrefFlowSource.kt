package unnamed

import com.tencent.mmkv.MMKV

/**
 * The Int values of a settings store, on its MMKV file.
 */
class IntPrefFlowSource(override val mmkv: MMKV) : StateFlowBox<Int> {
    override fun putValue(key: String, value: Int) {
        mmkv.putInt(key, value)
    }

    override fun getValue(key: String, defValue: Int): Int = mmkv.getInt(key, defValue)
}
