/*
 * Keeps one shared composable lambda that renders the body of a "processing" dialog: a white
 * rounded card with a spinner above a localized message. The lambda is created once inside the
 * object, so every caller receives the same instance. The composable it wraps is private, which
 * makes that property the only way in.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.body.R

// 提供常量组件
object SkinToneSingletons {
    // 正在处理中的提示框内容
    val processingContent: @Composable () -> Unit = { ProcessingDialogContent() }


    // 正在处理中的提示框内容
    @Composable
    private fun ProcessingDialogContent() {
        // The background comes before the padding, so the white rounded card also covers the 28dp
        // inner spacing around the spinner and text.
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(36.dp),
                color = TelsaTecColors.primaryColor
            )

            // The alpha 0xCC gives about 80% opacity. Center alignment keeps a wrapped message in
            // line with the spinner above it.
            Text(
                text = stringResource(R.string.skin_tone_processing),
                modifier = Modifier.padding(top = 16.dp),
                color = Color(0xCC0F172A),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
