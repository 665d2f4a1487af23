/*
 * Shows remote banner images in an endless horizontal pager, and can wrap it in a ComposeView for
 * View-based screens. RemoteBannerLayout looks up a banner list state by placeholder and sizes an
 * infinite pager state by that list. It shares one isPressed flag between the touch handler and
 * the auto-scroll effect. Each page is drawn by BannerPage, which maps the page number back into
 * the list. Clicks go through handleBannerClick to either the listener or the URI handler.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ralbenex.commont.R
import com.ralbenex.commont.remoteBanner.PlaceholderPainter
import kotlin.time.Duration.Companion.seconds

/**
 * Routes a click by item kind. Action items go to the listener with their target and bean, Link
 * items open their URI and are then tracked, and any other kind is ignored.
 */
fun handleBannerClick(item: BannerItem, listener: RemoteBannerListener, uriHandler: UriHandler) {
    Logger3.logWithTag("RemoteBanner" ,"click",item.bean().funcType)
    when (item) {
        is BannerItem.Action -> listener.onBannerClick(item.target(), item.bean())
        is BannerItem.Link -> {
            // An exception from opening or tracking is printed and swallowed, so a bad link does
            // not crash the click. Tracking runs only if openUri returns normally.
            try {
                uriHandler.openUri(item.uri())
                HomeFeatureTracker.trackInstagramBanner(item.uri())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        else -> {}
    }
}


/**
 * Uses the same more-than-one rule as AutoScroll, so manual swiping and auto-scroll are switched
 * on together.
 */
private fun State<List<BannerItem>>.hasMultiplePages(): Boolean {
    return getBanners(this).size > 1
}
/**
 * Composable 函数：创建远程横幅内容
 *
 * @param placeholder 横幅标识，用于获取横幅数据并生成占位图
 * @param autoScrollInterval 自动滚动间隔时间
 * @param listener 横幅点击监听器
 */
@Composable
fun CreateRemoteBannerContent(
    placeholder: String,
    autoScrollInterval: kotlin.time.Duration,
    listener: RemoteBannerListener
) {
    // 调用 RemoteBanner Composable 来渲染远程横幅
    RemoteBanner(
        // Modifier.Companion 提供了一个空的修饰符，这里没有添加任何修饰
        modifier = Modifier.Companion,
        // 传递占位名称
        placeholder = placeholder,
        // 传递自动滚动间隔时间
        autoScrollInterval = autoScrollInterval,
        // 传递远程横幅监听器
        listener = listener
    )
}
/**
 * Composable 函数：实现远程横幅功能
 *
 * @param modifier 修饰符，用于对横幅组件进行样式调整
 * @param placeholder 横幅标识，用于获取横幅数据并生成占位图
 * @param autoScrollInterval 自动滚动间隔时间，默认为 3 秒
 * @param listener 横幅点击监听器
 */
@Composable
fun RemoteBanner(
    modifier: Modifier,
    placeholder: String,
    autoScrollInterval: kotlin.time.Duration = 3.seconds,
    listener: RemoteBannerListener
) {
    // 通过 WithNoRippleIndication 包裹内部内容
    WithNoRippleIndication {
        // 调用 RemoteBannerLayout 实现远程横幅的布局和功能
        RemoteBannerLayout(placeholder, autoScrollInterval, modifier, listener)
    }
}
/**
 * 实现远程横幅布局的Composable函数
 *
 * @param placeholder 占位符，用于获取横幅数据
 * @param autoScrollInterval 自动滚动间隔时间
 * @param modifier 用于修饰组件的Modifier
 * @param listener 横幅点击事件监听器
 */
@Composable
fun RemoteBannerLayout(
    placeholder: String,
    autoScrollInterval: kotlin.time.Duration,
    modifier: Modifier,
    listener: RemoteBannerListener
) {
    // 获取URI处理器，用于打开链接
    val uriHandler = LocalUriHandler.current

    // 获取横幅数据的状态
    val state = BannerDataFactory.getBannerDataState(placeholder)

    // 记住分页器的状态
    val pagerState = rememberInfinitePagerState(
        pageCycle = state.value.size
    )
    // 记住是否被按下的状态
    val isPressed = remember(pagerState) { mutableStateOf(false) }
    // 获取当前上下文
    val context = LocalContext.current
    // 记住占位符绘制器
    val painter = remember(context, placeholder) {
        // Keyed on context and placeholder, so one painter is reused across recompositions and
        // serves as both the loading image and the error image.
        PlaceholderPainter(context, placeholder)
    }

    // 监听pagerState、isPressed和横幅数据的变化，启动自动滚动
    LaunchedEffect(pagerState, isPressed.isPressed() ,state.value) {
        // Keying on the pressed value restarts this effect on every press and release. A press
        // cancels the running loop and the new loop exits at once. A release starts a fresh loop,
        // so the next advance comes a full interval after the finger lifts. The list key restarts
        // it when the banners change.
        AutoScroll(autoScrollInterval, pagerState, state, isPressed)
    }

    // 记住是否允许滚动的状态
    val userScrollEnabled = remember { derivedStateOf { state.hasMultiplePages() } }

    // 记住按压手势处理器
    val pressHandler = remember(isPressed) {
        // Remembered per isPressed so that pointerInput, which is keyed on this handler, keeps its
        // gesture loop running across recompositions.
        TapPressHandler(isPressed)
    }

    // 使用Box布局，设置内容对齐方式和修饰符
    Box(
        modifier = modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // 使用HorizontalPager展示横幅
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(pagerState,pressHandler),
            userScrollEnabled = userScrollEnabled.isScrollEnabled()
        ) { page ->
            // 处理每个页面的横幅项
            BannerPage(listener, uriHandler, painter, state, this, page)
        }

        // 渐变色块
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(67.dp)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Color.White)
                    )
                )
        )

    }
}
/**
 * Maps the pager's page number onto the list with a modulo. For example, with 3 banners, pages 0,
 * 3 and 6 all show item 0, and page 4 shows item 1. The click lambda is remembered per item,
 * listener and URI handler.
 */
@Composable
private fun BannerPage(
    listener: RemoteBannerListener,
    uriHandler: UriHandler,
    painter: PlaceholderPainter,
    state: State<List<BannerItem>>,
    pagerScope: PagerScope,
    page: Int
) {
    // 获取实际页面索引
    val index = page % state.getBannerItems().size
    // 获取当前页面的横幅项
    val item = state.getBannerItems()[index]
    // 获取横幅描述字符串
    val description = stringResource(R.string.describe_banner)
    // 设置图片填充宽度
    val modifier = Modifier.fillMaxWidth()
    // 定义点击事件处理逻辑
    val onClick = remember(item, listener, uriHandler) {
        {
            handleBannerClick(item, listener, uriHandler)
        }
    }
    // 加载横幅图片
    AsyncImage(
        model = item.imageModel(),
        contentDescription = description,
        modifier = modifier
            .clickable(onClick = onClick),
        placeholder = painter,
        error = painter,
        contentScale = ContentScale.FillWidth
    )

}

private fun State<List<BannerItem>>.getBannerItems(): List<BannerItem> {
    return getBanners(this)
}

/**
 * Reading the state's value inside a composable or derivedStateOf subscribes that reader to
 * changes in the list.
 */
private fun getBanners(state: State<List<BannerItem>>): List<BannerItem> {
    return state.value
}

private fun MutableState<Boolean>.isPressed(): Boolean {
    return value
}

private fun State<Boolean>.isScrollEnabled(): Boolean {
    return value
}
fun createRemoteBannerView(
    context: Context,
    placeholder: String,
    autoScrollInterval: kotlin.time.Duration = 5.seconds,
    listener: RemoteBannerListener
): View {
    // Hosts the banner for View-based layouts with a default interval of 5 seconds.
    // CreateRemoteBannerContent always passes an interval, so RemoteBanner's 3-second default is
    // not used on this path.
    return ComposeView(context).apply {
        setContent {
            CreateRemoteBannerContent(placeholder, autoScrollInterval, listener)
        }
    }
}
