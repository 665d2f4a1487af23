/*
 * Draws a fixed-size commodity card and a pill-shaped purchase button in Jetpack Compose, turning
 * HTML fragments carried by a CommodityBean into styled text. CommodityBeanItem passes the bean's
 * title and subtitle through rememberSafeAnnotatedString, which parses them with HtmlCompat and
 * maps the resulting Spanned through spannedToAnnotatedString, falling back to the raw string when
 * either step throws. The highlighted flag, together with hasDiscount and the text fields, decides
 * which decorations appear: gradient border, gradient description band, corner badge and crown
 * icon. CommodityButtonContent reuses the same parsing through toSafeAnnotatedString with a
 * default label, and the preview and rememberTestBeanList supply sample beans.
 */
package unnamed

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.usercenter.R
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer

/**
 * Public composable for rendering a commodity bean item UI.
 * This composable displays a bordered card with title, subtitle, and conditional subscript.
 *
 * @param modifier Modifier to be applied to the root Box
 * @param bean CommodityBean containing the item data
 * @param highlighted Whether this item should be visually highlighted
 */
@Composable
fun CommodityBeanItem(
    modifier: Modifier = Modifier,
    bean: CommodityBean,
    highlighted: Boolean
) {
    // The crown icon at the end of the card appears only for a highlighted bean without a
    // discount; the value is recomputed only when bean or highlighted changes.
    val isVipCandidate = remember(bean, highlighted) {
        !bean.hasDiscount && highlighted
    }

    val density = LocalDensity.current
    // Converted to pixels once per density; at density 2.0 this gives Offset(20f, -24f), which
    // shifts the crown right and upward past the card's top-right corner.
    val vipIconOffset = remember(density) {

        val xOffset = with(density) { 10.dp.toPx() }
        val yOffset = with(density) { -12.dp.toPx() }
        Offset(xOffset, yOffset)
    }

    // 预解析文本样式
    val composeBasicTextStyle = LocalTextStyle.current

    // The outer box fixes the card at 100 by 135 dp. When bean.isShimmerPlaceholder is true, the
    // placeholder modifier covers it with a gray shimmer, so a loading bean takes the same space
    // as a real one.
    Box(
        modifier = modifier
            // 背景容器的Box尺寸和位置
            .size(100.dp, 135.dp)
            .background(color = Color(0xFFF5FAFF), shape = RoundedCornerShape(8.dp))
            .placeholder(
                bean.isShimmerPlaceholder,
                Color.Gray,
                false,
                shape = RoundedCornerShape(8.dp),
                highlight = PlaceholderHighlight.shimmer(
                    highlightColor = Color.White,
                )
            )
    ) {
        // 边框容器的Box
        Box(
            modifier = Modifier
                .fillMaxSize()
                .let {
                    // Highlighted cards get a 2 dp border painted with the three-stop gradient
                    // from vipGradientBrush; other cards keep the modifier unchanged, so no border
                    // is drawn.
                    if (highlighted) {
                        it.border(
                            width = 2.dp,
                            brush = vipGradientBrush(),
                            shape = RoundedCornerShape(8.dp)
                        )
                    } else {
                        it
                    }
                },
        ) {
            // 标题（通用）
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                // subject is shown as plain text, unlike title and subtitle, so any HTML tags in
                // it would appear literally.
                val subtitle = bean.subject
                // Step-based auto size shrinks the text from 14 sp toward 3 sp until it fits the
                // 30 dp height cap and the card width minus 4 dp of padding on each side.
                BasicText(
                    text = subtitle,
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 3.sp,
                        maxFontSize = 14.sp
                    ),
                    modifier = Modifier
                        .heightIn(max = 30.dp)
                        .padding(horizontal = 4.dp),
                    style = composeBasicTextStyle.copy(
                        color = Color(0xFF333333),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    ),
                )
            }
            // 副标题（普通，通用）
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 54.dp),
                contentAlignment = Alignment.Center
            ) {

                // Parsed HTML for the title; if parsing fails, the raw title is shown with its
                // tags included.
                val titleStyledText = rememberSafeAnnotatedString(bean.title)

                // Limited to one line within 20 dp, so a long title is shrunk by auto size rather
                // than wrapped.
                BasicText(
                    text = titleStyledText,
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 3.sp,
                        maxFontSize = 14.sp
                    ),
                    modifier = Modifier
                        .heightIn(max = 20.dp)
                        .padding(horizontal = 4.dp),
                    style = composeBasicTextStyle.copy(
                        color = Color(0xFF333333),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    ),
                    maxLines = 1,
                )
            }
            // 描述（特殊样式，通用）
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 95.dp)
                    .height(25.dp)
                    .let {
                        // The blue gradient band appears only for a highlighted, discounted bean
                        // with a non-blank subtitle. The same three conditions are repeated in
                        // isSpecialEmphasisStyle below, and the two must stay equal or white text
                        // could land on the light card background.
                        if (bean.hasDiscount && highlighted && bean.subtitle.isNotBlank()) {
                            it.background(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(
                                        Color(0xFF5963FF),
                                        Color(0xFF00ABFE)
                                    ),
                                )
                            )
                        } else {
                            it
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                val subtitleStyledText = rememberSafeAnnotatedString(bean.subtitle)

                // Drives white, semibold text on the gradient band; otherwise the text is dark
                // gray and no weight override is set.
                val isSpecialEmphasisStyle =
                    bean.hasDiscount && highlighted && bean.subtitle.isNotBlank()
                // The explicit color applies to the whole string, but ForegroundColorSpan colors
                // parsed from the HTML are stored in the AnnotatedString and take precedence over
                // it within their ranges.
                Text(
                    text = subtitleStyledText,
                    color = if (isSpecialEmphasisStyle) {
                        Color.White
                    } else {
                        Color(0xFF333333)
                    },
                    autoSize = TextAutoSize.StepBased(
                        minFontSize = 6.sp,
                        maxFontSize = 12.sp,
                    ),
                    fontSize = 12.sp,
                    // 根据是否匹配样式中心决定是否加粗
                    fontWeight = if (isSpecialEmphasisStyle) FontWeight.SemiBold else null,
                    textAlign = TextAlign.Center,
                )
            }
            val supText = bean.supDesc
            // The badge is shown only on a highlighted card with a non-empty supDesc. It sits in
            // the top-start corner because the enclosing Box uses its default alignment.
            if (highlighted && supText.isNotEmpty()) {
                // 角标容器的Box
                Box(
                    modifier = Modifier

                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFF4430FF),
                                    Color(0xFF3EACFF),
                                ),
                            ),
                            RoundedCornerShape(topStart = 10.dp, bottomEnd = 10.dp)
                        )
                        .size(60.dp, 22.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Fixed 10 sp text inside a 60 by 22 dp box; unlike the texts above, it is not
                    // auto-sized.
                    Text(
                        text = supText,
                        color = Color.White,
                        fontSize = 10.sp,
                    )
                }
            }
        }
        // Drawn after the border box, so the crown is layered on top of the card content.
        if (isVipCandidate) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopEnd
            ) {
                // The graphicsLayer translation moves only the drawing, not the layout, so the
                // icon is offset without changing the card's measured size.
                Image(
                    painter = painterResource(id = R.drawable.vip_crown_tag),
                    contentDescription = null,
                    modifier = Modifier
                        .size(26.dp)
                        .graphicsLayer(
                            translationX = vipIconOffset.x,
                            translationY = vipIconOffset.y
                        )
                )
            }
        }
    }
}

@Preview
@Composable
fun CommodityBeanItemPreview() {
    // Only the color, weight, italic, underline and strikethrough spans produced from this HTML
    // survive conversion. Anything else, such as a font size, leaves just the text.
    CommodityBeanItem(
        bean = CommodityBean(
            "1",
            0,
            "<font size=\"50\" color=\"#FF6600\">1元</font>",
            "7天试用ggggggggggggggggggggg",
            "<span style=\"font-size:40; color:#FF6600;\">限时活动</span>",
            "这是一个商品描述",
            "",
            "立即购买",
            true,
            null,
            1.0,
        ),
        highlighted = true

    )
}


/**
 * Draws a 270 by 50 dp button whose label comes from bean.buttonDesc, or defaults to 立即购买 when
 * that is null or empty. A click reaches onClick only for a non-null bean that is not a shimmer
 * placeholder.
 */
@Composable
fun CommodityButtonContent(
    bean: CommodityBean?,
    onClick: (CommodityBean) -> Unit,
) {
    // canClick disables the clickable when bean is null or a placeholder. The lambda repeats the
    // null check because canClick's result does not narrow bean's type. Because the lambda is
    // remembered with bean and onClick as keys, it is rebuilt only when one of them changes.
    val canClick = bean != null && !bean.isShimmerPlaceholder
    Box(
        modifier = Modifier
            .size(270.dp, 50.dp)
            .clickable(
                enabled = canClick,
                onClick = remember(bean, onClick) {
                    { if (bean != null) onClick(bean) }
                }
            )
            .borderClipped(
                9.dp,
                0.dp,
                6.dp,
                Color(0x361B44FF),
                Brush.horizontalGradient(
                    colors = listOf(
                        Color(0xFF3EB2FF),
                        Color(0xFF442CFF)
                    )
                ),
                RoundedCornerShape(50.dp),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A null or empty buttonDesc yields the fallback label; a non-empty one is parsed as HTML.
        val btnTxtStyle = toSafeAnnotatedString(bean?.buttonDesc, "立即购买")
        Text(
            text = btnTxtStyle,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Three-stop linear gradient used for the highlighted card border. Without an explicit start and
 * end, linearGradient spans the drawn area diagonally from top-left to bottom-right.
 */
@Stable
fun vipGradientBrush(): Brush {
    val colorStops = listOf(
        Color(0xFF4430FF),
        Color(0xFF4DDEFF),
        Color(0xFF3EACFF),
    )
    return Brush.linearGradient(colorStops)
}

/**
 * 安全解析 HTML 字符串到 AnnotatedString。
 * - 若解析失败，回退到原始字符串。
 * - 仅在 html 变化时重新解析。
 */
@Composable
fun rememberSafeAnnotatedString(html: String): AnnotatedString {
    // 捕获composable中设置的默认值
    val density = LocalDensity.current

    return remember(html) {
        // Both HtmlCompat.fromHtml and the span conversion run inside runCatching, so an exception
        // from either one ends up in getOrElse.
        runCatching {
            spannedToAnnotatedString(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
        }.getOrElse { e ->

            // 以当前的堆栈设置记录错误日志，结束后恢复原设置
            val depth = LogUtils2.config.stackDepth
            val level = LogUtils2.config.stackLevel
            // Logging happens only when LogUtils2.config.enabled is true. The stack depth and
            // level read above are written back before the call. In finally, the snapshot taken
            // under the config lock is restored only if no other writer has changed the values in
            // the meantime.
            if (LogUtils2.config.enabled) {
                val (previousDepth, previousLevel) = synchronized(LogUtils2.config) {
                    LogUtils2.config.stackDepth to LogUtils2.config.stackLevel
                }
                LogUtils2.config.stackDepth = depth
                LogUtils2.config.stackLevel = level
                try {
                    LogUtils2.e3(
                        "CommodityBeanItem",
                        "Error parsing HTML: ${e.message}",
                        html,
                        e
                    )
                } finally {
                    synchronized(LogUtils2.config) {
                        if (LogUtils2.config.stackDepth == depth && LogUtils2.config.stackLevel == level) {
                            LogUtils2.config.stackDepth = previousDepth
                            LogUtils2.config.stackLevel = previousLevel
                        }
                    }
                }
            }

            // The fallback is the unparsed input with its tags included, so the caller always
            // receives a value instead of an exception.
            AnnotatedString(html)
        }
    }
}

/**
 * 提供测试用的商品列表。
 */
@Composable
@Stable
fun rememberTestBeanList(): List<CommodityBean> {
    // remember has no keys, so the list is built once for this composition slot and every
    // recomposition returns the same instance.
    return remember {

        // Four sample beans. The second differs from the others in its second constructor argument
        // and has false where the others have true in the ninth.
        listOf(

            CommodityBean(
                "",
                0,
                "￥1",
                "7天试用",
                "限时活动",
                "",
                "",
                "立即购买",
                true,
                null,
                1.0,
            ),
            CommodityBean(
                "",
                1,
                "1年",
                "7天试用",
                "限时活动",
                "",
                "",
                "立即购买",
                false,
                null,
                1.0,
            ),
            CommodityBean(
                "",
                0,
                "1年",
                "7天试用",
                "限时活动",
                "",
                "",
                "立即购买",
                true,
                null,
                1.0,
            ),
            CommodityBean(
                "",
                0,
                "1年",
                "7天试用",
                "限时活动",
                "",
                "",
                "立即购买",
                true,
                null,
                1.0,
            ),
        )
    }
}

/**
 * Returns transform(value) when condition holds and value itself otherwise; for example,
 * applyIf(3, true) { it * 2 } gives 6 and applyIf(3, false) { it * 2 } gives 3.
 */
fun <T> applyIf(value: T, condition: Boolean, transform: (T) -> T): T =
    if (condition) transform(value) else value

/**
 * 将 Android 的 Spanned（包含 HTML 富文本）转换为 Compose 的 AnnotatedString
 * 仅处理常用的 span 类型：StyleSpan（加粗/斜体）、ForegroundColorSpan（文字颜色）、
 * UnderlineSpan（下划线）、StrikethroughSpan（删除线）。未识别的 span 将被忽略，仅保留文字。
 */
fun spannedToAnnotatedString(spanned: Spanned): AnnotatedString = buildAnnotatedString {
    // 将纯文本首先写入，再按 span 范围应用样式
    append(spanned.toString())

    // Asking for Any::class.java returns every span attached anywhere in the text, so the when
    // below decides which ones to keep.
    val allSpans = spanned.getSpans(0, spanned.length, Any::class.java)
    for (span in allSpans) {
        // These offsets index the same characters appended above, because toString keeps the
        // Spanned's text unchanged, so they can be passed to addStyle directly.
        val start = spanned.getSpanStart(span)
        val end = spanned.getSpanEnd(span)

        when (span) {
            is StyleSpan -> {
                // A StyleSpan with any other style, such as Typeface.NORMAL, adds nothing.
                when (span.style) {
                    Typeface.BOLD -> addStyle(
                        SpanStyle(fontWeight = FontWeight.Bold),
                        start = start,
                        end = end
                    )

                    Typeface.ITALIC -> addStyle(
                        SpanStyle(fontStyle = FontStyle.Italic),
                        start = start,
                        end = end
                    )

                    // Overlapping spans stack: a bold span over 0..4 and an italic span over 2..6
                    // give bold italic on 2..4.
                    Typeface.BOLD_ITALIC -> addStyle(
                        SpanStyle(
                            fontWeight = FontWeight.Bold,
                            fontStyle = FontStyle.Italic
                        ), start = start, end = end
                    )
                }
            }

            is UnderlineSpan -> {
                addStyle(
                    SpanStyle(textDecoration = TextDecoration.Underline),
                    start = start,
                    end = end
                )
            }

            is StrikethroughSpan -> {
                addStyle(
                    SpanStyle(textDecoration = TextDecoration.LineThrough),
                    start = start,
                    end = end
                )
            }

            is ForegroundColorSpan -> {
                // foregroundColor is an ARGB Int, which Color's Int constructor reads in the same
                // channel order.
                addStyle(
                    SpanStyle(color = Color(span.foregroundColor)),
                    start = start,
                    end = end
                )
            }
        }
    }
}

/**
 * Returns fallback for null or "" without parsing anything. A blank string such as " " is not
 * empty, so it goes through HTML parsing.
 */
@Composable
@Stable
fun toSafeAnnotatedString(
    raw: String?,
    fallback: String
): AnnotatedString {
    return if (raw.isNullOrEmpty()) {
        AnnotatedString(fallback)
    } else {
        rememberSafeAnnotatedString(raw)
    }
}
