/*
 * Keeps a reusable DoubleArray whose active length is size; resetSize sets that length and zeroes
 * it, while get and set log any index outside 0 until size before accessing the array.
 */
package unnamed

/**
 * 可复用的 double 数组缓冲区
 */
internal class DoubleBuffer2 {

    /**  当前使用的数据长度  */
    var size = 0
        private set
    private var data = DoubleArray(0)

    /**  设置当前使用的数据长度, 并清零该区间  */
    fun resetSize(size: Int) {
        this.size = size
        if (size == 0) {
            return
        }
        // A new array is already zeroed; a reused, possibly larger array is filled only up to
        // size.
        if (data.size < this.size) {
            data = DoubleArray(size)
        } else {
            data.fill(0.0, toIndex = this.size)
        }
    }

    /**  内部数据检查  */
    private fun checkIndex(i: Int) {
        if (i < 0 || i >= size) {
            logE("Index out of bounds: ", i)
        }
    }

    /** 读取  */
    operator fun get(i: Int): Double {
        checkIndex(i)
        return data[i]
    }

    val isEmpty: Boolean
        get() = size == 0

    /**  传入  */
    operator fun set(i: Int, value: Double) {
        checkIndex(i)
        data[i] = value
    }
}
