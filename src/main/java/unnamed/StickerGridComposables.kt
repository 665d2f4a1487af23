/*
 * Holds two composable lambdas for a sticker grid. The first is a 60 dp center-cropped placeholder
 * image that calls ToastUtils.launch when tapped. The second is a grid item lambda that draws
 * NoData centered in a Box.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import com.ralbenex.stickers.ui.NoData

/**
 * 贴纸网格界面用到的可组合内容
 */
object StickerGridComposables {

    // 占位符内容
    val content: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.placeholder),
            contentDescription = null,
            modifier = Modifier
                .size(60.dp)
                // 点击占位符
                .clickable { ToastUtils.launch() },
            contentScale = ContentScale.Crop
        )
    }
    
    // 网格项内容
    val gridItemContent: @Composable (LazyGridItemScope.(Int) -> Unit) = @Composable { it: Int ->
        // 直接显示NoData
        Box(contentAlignment = Alignment.Center) {
            // The Int index given to gridItemContent is not read, so every cell shows the same
            // NoData content.
            NoData()
        }
    }
}
