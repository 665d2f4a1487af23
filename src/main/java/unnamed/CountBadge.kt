/*
 * Renders a circular amber badge showing the number from countProvider. When the count is not
 * positive, it falls back to a DefaultOptionValue instead. That fallback is built on first need
 * and reused for the life of this object, while countProvider is called again on every render.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class CountBadge(
    private val countProvider: () -> Int,
) : ComposableContent {
    private val lazyContent = lazy { DefaultOptionValue() }

    @Composable
    override fun render() {
        val count = countProvider()
        // Zero and negative counts are both treated as empty and show the fallback.
        if (count <= 0) {
            lazyContent.value.render()
            return
        }
        Text(
            text = count.toString(),
            modifier = Modifier
                .offsetAndSize(size = 16.dp, shadow = false)
                .background(Color(0xFFFFBF00), CircleShape)
                .wrapContentSize(),
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
