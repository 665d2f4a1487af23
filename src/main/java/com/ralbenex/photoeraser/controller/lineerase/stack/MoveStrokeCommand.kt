/*
 * A stack entry that moves one stroke point, and each call to load swaps the point between two
 * positions. load reads the point's current position, maps lastOffset through editor.transform,
 * and moves the point there. It then stores the old position in lastOffset, so the next load moves
 * the point back. Only load is overridden here.
 */
package com.ralbenex.photoeraser.controller.lineerase.stack

import android.graphics.Matrix
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import com.ralbenex.photoeraser.controller.lineerase.EraseEditor
import unnamed.Logger3

class MoveStrokeCommand(
    val pointIndex: Int,
    var lastOffset: Offset,
    key: String? = null,
) : LineEraseStackCollector(key) {

    // 用矩阵映射坐标点
    fun mapOffset(matrix: Matrix, offset: Offset): Offset {
        // Matrix.mapPoints works in place on x,y pairs, so the offset is copied into a two-element
        // array.
        val fs = floatArrayOf(offset.x, offset.y)
        matrix.mapPoints(fs)
        return Offset(fs[0], fs[1])
    }

    override suspend fun load(editor: EraseEditor) {
        try {

            val strokeManager = editor.tool.strokeManager
            val oldOffset = Offset(strokeManager.getPoint(pointIndex))

            // Logs the index, the target position and the current position.
            Logger3.e3(pointIndex, lastOffset, oldOffset)

            // 对于无效点，不做任何修改
            if (lastOffset.isSpecified) {
                // 先对坐标系进行转换
                val newOffset = mapOffset(editor.transform, lastOffset)

                // The mapped position and the transform are passed together to the stroke manager.
                strokeManager.setPointPosition(pointIndex, newOffset.x, newOffset.y, editor.transform)

                // 更新布局
                editor.invalidate()
            }

            // 保存修改前这个点的位置
            lastOffset = oldOffset

        } finally {
            editor.eraseView.setBusy(false)
            editor.setTool(editor.tool)
        }
    }

}
