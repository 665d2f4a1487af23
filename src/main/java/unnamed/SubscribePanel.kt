/*
 * Renders a subscription panel with a heading, a body text whose price part may be coloured, a
 * pill-shaped action button and an optional caption. The subscribed flag picks the heading and
 * body string resources and decides whether buildPriceAnnotation colours the body. Whether the app
 * is in preview mode or a restricted channel decides what the button says. A pop-up setting then
 * decides whether the caller's label is repeated as a caption under the button.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.usercenter.R

@Composable
fun SubscribePanel(
    modifier: Modifier = Modifier,
    isSubscribed: Boolean,
    label: String,
    onClick: () -> Unit
) {

    // Resolved here so it can key the remember below: a changed flag or string rebuilds the
    // annotated text, and otherwise the cached one is reused.
    val contentText = stringResource(id = if (isSubscribed) R.string.vip_home_single_content else R.string.vip_home_single_content_no_sub)

    Column(
        modifier = modifier
            .padding(start = 15.dp, top = 15.dp, end = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = stringResource(id = if (isSubscribed) R.string.vip_home_single_start else R.string.vip_home_single_start_no_sub),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 8.dp),
            color = TelsaTecColors.instance.textColor,
            fontSize = 16.5.sp
        )


        // 生成带高亮的文本
        val modifiedContentText = remember(isSubscribed, contentText) {
            buildPriceAnnotation(isSubscribed = isSubscribed, contentText)
        }

        Text(
            text = modifiedContentText,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 12.dp),
            color = TelsaTecColors.instance.textColor,
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )

        // Width fills the column but is capped at 400 dp. The 25 dp corner radius is half the 50
        // dp height, which gives fully round ends.
        Button(
            onClick = onClick,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .widthIn(max = 400.dp)
                .fillMaxWidth()
                .height(50.dp), // 设置固定高度，增大按钮
            shape = RoundedCornerShape(25.dp), // 全圆角
            elevation = ButtonDefaults.buttonElevation(defaultElevation = 8.dp), // 添加阴影
            colors = ButtonDefaults.buttonColors(
                containerColor = TelsaTecColors.instance.primaryColor,
                contentColor = Color.White
            )
        ) {
            val style = TextStyle(
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            if (LocalInspectionMode.current || AppFeatures.isRestrictedChannel()) {
                // 预览模式或受限时显示传入文案，空白时使用备用字符串
                Text(text = label.takeIf { it.isNotBlank() } ?: stringResource(id = R.string.sub_loading_please), modifier = Modifier.padding(horizontal = 10.dp), fontSize = 12.sp, style = style)
            } else {
                Text(text = stringResource(id = R.string.home_vip_next), modifier = Modifier.padding(horizontal = 10.dp), fontSize = 16.sp, style = style)
            }

        }

        // && binds tighter than ||, so this reads as preview OR (not restricted AND pop-up
        // enabled). In preview the caption shows whatever the setting is. In a restricted channel
        // outside preview, the label appears only on the button.
        if (LocalInspectionMode.current || !AppFeatures.isRestrictedChannel() && EffectSettings.isOpenSubscribePopUp) {
            Text(
                text = label,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 6.dp), // 与按钮的间距
                fontSize = 12.sp
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun SubscribePanelPreview() {
    // Previews run in inspection mode, so this shows the label both on the button and as the
    // caption.
    SubscribePanel(
        isSubscribed = true,
        label = "免费试用3天，然后¥29.99/每年。",
        onClick = {}
    )
}

/**
 * Returns the label unstyled when not subscribed. Otherwise it colours the three characters
 * starting at the first '9'. For "¥29.99", indexOf gives 2, so the range 2 to 5 colours "9.9".
 */
fun buildPriceAnnotation(isSubscribed: Boolean, label: String): AnnotatedString {
    if (!isSubscribed) {
        return AnnotatedString(text = label)
    }
    return try {
        val startIndex = label.indexOf("9")
        // Keeps the span end within the text: for a 5-character string with its first '9' at index
        // 3, 3 + 3 = 6 exceeds 5, so the text is returned plain.
        if (startIndex != -1 && startIndex + 3 <= label.length) {
            AnnotatedString.Builder(label).apply {
                // 应用高亮到指定范围
                addStyle(
                    style = SpanStyle(
                        color = Color(0xFF1E63EB),
                    ),
                    start = startIndex,
                    end = startIndex + 3
                )
            }.toAnnotatedString()
        } else {
            AnnotatedString(text = label)
        }
    } catch (e: Exception) {
        // Any exception while styling falls back to the plain label, so the caller still receives
        // text.
        AnnotatedString(text = label)
    }
}
