package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Checkerboard inside [shape], drawn behind the content so that transparent colours on top show
 * their transparency. Two rows of square cells fill the height.
 */
fun Modifier.alphaBackground(shape: Shape): Modifier = clip(shape).drawBehind {
    val cell = size.height / 2
    if (cell <= 0f) return@drawBehind
    drawRect(Color.White)
    var row = 0
    var y = 0f
    while (y < size.height) {
        var col = 0
        var x = 0f
        while (x < size.width) {
            if ((row + col) % 2 == 1) drawRect(Color(0xFFEDEEEF), Offset(x, y), Size(cell, cell))
            x += cell
            col++
        }
        y += cell
        row++
    }
}
