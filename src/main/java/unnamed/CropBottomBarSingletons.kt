/*
 * Holds one shared composable for lazy lists. It draws a vertical divider 1dp wide and 32dp tall,
 * with 4dp horizontal padding and a fixed background colour.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The divider is a var, so replacing it changes the divider for every list that reads it
 * afterwards.
 */
internal object CropBottomBarSingletons {
    // 列表项之间的竖向分隔线
    var dividerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .padding(horizontal = 4.dp)
                .width(1.dp)
                .height(32.dp)
                .background(Color(0x1A0F172A))
        )
    }
}
