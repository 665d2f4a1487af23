package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Returns the second down, or null if none arrives within doubleTapTimeoutMillis.
 */
suspend fun AwaitPointerEventScope.awaitDoubleTap(
    firstUp: PointerInputChange
): PointerInputChange? {
    return awaitDoubleTapInternal(firstUp)
}

private suspend fun AwaitPointerEventScope.awaitDoubleTapInternal(
    firstUp: PointerInputChange
): PointerInputChange? {
    // Wait for a second tap down within the timeout or return null.
    return withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
        // 第二次按下需晚于第一次抬起至少 doubleTapMinTimeMillis
        val minUptime = firstUp.uptimeMillis + viewConfiguration.doubleTapMinTimeMillis
        var secondDown: PointerInputChange
        // AwaitFirstDown gives us an unconsumed down event.
        do {
            // Downs earlier than minUptime are discarded and waiting continues; the outer timeout
            // still ends the loop.
            secondDown = awaitFirstDown()
        } while (secondDown.uptimeMillis < minUptime)

        secondDown // 返回第二次按下的信息
    }
}

/**
 * Counts exact matches only; an empty list gives false.
 */
fun hasAtLeastTwoFours(list: List<Int>): Boolean {
    return list.count { it == 4 } >= 2
}

/**
 * 交换列表中的两个元素
 * @param list 要操作的可变列表
 * @param index1 第一个元素的索引
 * @param index2 第二个元素的索引
 */
fun <T> swap(list: MutableList<T>, index1: Int, index2: Int) {
    // 检查索引边界
    if (index1 !in list.indices || index2 !in list.indices) {
        // An out-of-range index makes this a silent no-op rather than throwing.
        return
    }

    // 执行交换
    val temp = list[index1]
    list[index1] = list[index2]
    list[index2] = temp
}
