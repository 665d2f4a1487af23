/*
 * Holds the composable content for a subscription screen, kept as lambda values so it can be
 * handed to slot parameters. boxConstraintsLambda lays out a centered column. The column holds a
 * circular app icon sized from the box constraints, a resource string, a fixed bold title and a
 * rounded badge. The badge takes premiumLambda as its content. rowContentLambda supplies an
 * underlined resource string, and spacerLambda supplies a 30dp circle.
 */
package unnamed

import com.ralbenex.codeutils.AiEffectProcessor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.telsatec.R

/**
 * 订阅页面使用的可组合 lambda。
 */
internal object SubscribeComposables {

    /**
     * boxContent runs only when this lambda is composed, after the object has finished
     * initializing, so the later-declared premiumLambda is already set when it is read.
     */
    val boxConstraintsLambda: @Composable BoxWithConstraintsScope.() -> Unit = { boxContent() }

    @Composable
    fun BoxWithConstraintsScope.boxContent() {
        // Takes half the smaller side, caps it at 140dp and at maxHeight minus 150dp, then raises
        // it to at least 40dp, and the last step wins. For a 360x640dp box: 180, then 140, then
        // 140, then 140. With maxHeight 170dp the second cap gives 20dp, but the result is 40dp.
        val imageDp =
            (minOf(maxWidth, maxHeight) / 2)
                .coerceAtMost(140.dp)
                .coerceAtMost(maxHeight - 150.dp)
                .coerceAtLeast(40.dp)

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AsyncImage(
                model = AiEffectProcessor.getAppIcon(),
                contentDescription = null,
                modifier =
                    Modifier
                        .sizeIn(maxWidth = imageDp, maxHeight = imageDp)
                        .clip(CircleShape)
            )
            Text(
                text = stringResource(id = R.string.splash_obtain),
                modifier = Modifier.padding(top = 20.dp),
                color = TelsaTecColors.textColor,
                fontSize = 14.sp
            )
            Text(
                text = "Photo Retouch",
                modifier = Modifier.padding(top = 6.dp),
                color = TelsaTecColors.textColor,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            // The badge text sets no color, so it takes this Surface's contentColor.
            Surface(
                modifier = Modifier.padding(top = 12.dp),
                shape = RoundedCornerShape(10.dp),
                color = Color(0xFFFFDC63),
                contentColor = TelsaTecColors.textColor,
                content = premiumLambda
            )
        }
    }

    val premiumLambda: @Composable () -> Unit = {
        Text(
            text = "Premium",
            modifier = Modifier.padding(vertical = 6.dp, horizontal = 16.dp),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    val rowContentLambda: @Composable RowScope.() -> Unit = { rowContent() }

    @Composable
    fun RowScope.rowContent() {
        Text(
            text = stringResource(id = R.string.splash_other_options),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textDecoration = TextDecoration.Underline
        )
    }

    val spacerLambda: @Composable () -> Unit = { spacerContent() }

    @Composable
    private fun spacerContent() {
        // The white background is drawn in the circle shape, 30dp across.
        Spacer(modifier = Modifier
            .size(30.dp)
            .background(Color.White, CircleShape))
    }
}
