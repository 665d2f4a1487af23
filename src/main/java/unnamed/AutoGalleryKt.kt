/*
 * Builds an endlessly looping, self-scrolling strip of image cards with captions, either
 * horizontal or vertical. AutoGallery loads image and title resource ids once and hands them to
 * AutoGalleryList. AutoGalleryList lays out Int.MAX_VALUE lazy slots and maps each slot back onto
 * the item list by index modulo its size. A pointer-input modifier sets a shared Ref<Boolean>
 * while a finger is down, and a LaunchedEffect runs autoScroll, which reads that flag and the
 * list's scroll state to pause its nudging. GalleryItem draws each card as a clipped image with a
 * gradient caption strip.
 */
package unnamed

import android.content.res.TypedArray
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.usercenter.R
import kotlinx.coroutines.delay

/**
 * 自动无限滚动的图廊
 *
 * @param itemModifier item布局修饰
 * @param contentPadding 在图廊被缩进的区域中发出内边距。例如，在视口中发出布局时会应用这些填充。
 * @param spacing 垂直或者水平间距
 * @param modifier 组合修饰
 */
@Composable
fun AutoGallery(
    modifier: Modifier = Modifier,
    vertical: Boolean = false,
    itemModifier: Modifier = Modifier.size(100.dp),
    contentPadding: PaddingValues = PaddingValues(
        start = 16.dp,
        top = 20.dp,
        bottom = 20.dp,
        end = 16.dp
    ),
    spacing: Dp = 15.dp
) {
    val items = rememberAutoGalleryItems()
    AutoGalleryList(
        modifier,
        vertical,
        itemModifier,
        contentPadding,
        spacing,
        items
    )
}


@Composable
internal fun AutoGalleryList(
    modifier: Modifier,
    vertical: Boolean,
    itemModifier: Modifier,
    contentPadding: PaddingValues,
    spacing: Dp,
    galleryItems: List<AutoGalleryItem>
) {

    // Starting at slot 500 leaves room to scroll backwards as well; with 4 items, slot 500 shows
    // item 0 because 500 % 4 = 0.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = 500)

    // Ref is used rather than Compose state, so writes never trigger recomposition; autoScroll
    // only polls it on each tick.
    val pressed = remember { Ref<Boolean>() }

    // Keyed on Unit, the detector is installed once and kept across recompositions.
    val gestureModifier = Modifier.pointerInput(Unit) {
        awaitEachGesture {
            awaitFirstDown()
            try {
                pressed.value = true
                // The loop runs until no pointer is pressed, so multi-finger touches keep the
                // pause active; finally clears the flag even when the gesture coroutine is
                // cancelled.
                do {
                    val event = awaitPointerEvent()
                } while (event.changes.any { it.pressed })
            } finally {
                pressed.value = false
            }
        }
    }


    if (vertical) {
        LazyColumn(
            state = listState,
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(spacing),
            modifier = modifier.then(gestureModifier)
        ) {
            // galleryItems must be non-empty, since the modulo by its size would otherwise divide
            // by zero.
            items(Int.MAX_VALUE) { // 实现无限滚动的效果
                GalleryItem(itemModifier, galleryItems[it % galleryItems.size])
            }
        }
    } else {
        LazyRow(
            state = listState,
            contentPadding = contentPadding,
            horizontalArrangement = Arrangement.spacedBy(spacing),
            modifier = modifier.then(gestureModifier)
        ) {
            items(Int.MAX_VALUE) { // 实现无限滚动的效果
                GalleryItem(itemModifier, galleryItems[it % galleryItems.size])
            }
        }
    }

    // 启动自动滚动
    LaunchedEffect(Unit) {
        // 0.5 px every 8 ms comes to about 62 px per second when no delay is doubled.
        autoScroll(
            listState,
            pressed = pressed,
            scrollDistance = 0.5f,
            intervalMillis = 8L // 控制滚动速度
        )
    }
}

/**
 * 单个图廊Item
 */
@Composable
fun GalleryItem(modifier: Modifier, item: AutoGalleryItem) {

    val brush = Brush.verticalGradient(
        colorStops = arrayOf(
            0.0f to Color(0x0),
            1000.0f to Color(0xFF000000) // 完全不透明
        )
    )

    Box(modifier = modifier) {
        Image(
            painter = painterResource(item.imgRes),
            contentDescription = "Gallery Item Res",
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .fillMaxSize()
        )


        // Declared after the Image in the same Box, so the 42 dp caption strip is drawn on top of
        // the picture's bottom edge.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .height(42.dp)
                .clip(RoundedCornerShape(bottomEnd = 15.dp, bottomStart = 15.dp))
                .background(brush)
                .fillMaxWidth()
        ) {
            Text(
                text = stringResource(item.titleRes),
                style = TextStyle(color = Color.White, fontSize = 10.sp, textAlign = TextAlign.Center),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 10.dp) // 给文字一些内边距
            )
        }

    }
}


@Preview
@Composable
fun GalleryItemPreview() {
    AutoGallery(modifier = Modifier.background(Color(0xFFFCFCFC)))
}


/**
 * 自动滚动
 */
suspend fun autoScroll(
    listState: LazyListState,
    pressed: Ref<Boolean>,
    scrollDistance: Float,
    intervalMillis: Long
) {
    // dv is the current wait. A successful scroll resets it to intervalMillis, and each exception
    // doubles it, for example 8, 16, 32 ms. While paused it is left unchanged.
    var dv = intervalMillis

    // The loop has no exit of its own; it stops when the LaunchedEffect's coroutine is cancelled
    // and delay throws.
    while (true) {
        // 检查是否不应该滚动
        val shouldNotScroll = pressed.value == true || listState.isScrollInProgress

        // 尝试执行滚动，如果成功则意味着我们进行了滚动，等待常规间隔
        if (!shouldNotScroll) {
            try {
                // scroll takes the list's scroll lock. A user drag that takes over the list
                // interrupts this call, which lands in the catch and lengthens the next wait.
                listState.scroll {
                    scrollBy(scrollDistance)
                }
                dv = intervalMillis
            } catch (e: Exception) {
                // 捕获可能发生的异常，比如在不能滚动时
                // 如果发生异常，成倍增加下次延迟
                dv *= 2
            }
        }

        // 迭代等待一段时间
        delay(dv)
    }
}


/**
 * 获取数据
 */
@Composable
fun rememberAutoGalleryItems(): List<AutoGalleryItem> {
    val temp = LocalResources.current
    // remember has no keys, so the typed arrays are read only once for this call site; later
    // resource changes are not picked up.
    return remember {
        val imgArray: TypedArray = temp.obtainTypedArray(R.array.home_vip_images)
        val titleArray: TypedArray = temp.obtainTypedArray(R.array.home_vip_titles)
        val items = mutableListOf<AutoGalleryItem>()

        // Images and titles are paired by index up to the shorter array; 6 images with 5 titles
        // yield 5 items.
        val minLength = minOf(imgArray.length(), titleArray.length())

        // An entry without a resource id falls back to the home_vip_hd image or string.
        repeat(minLength) {
            items.add(
                AutoGalleryItem(
                    imgArray.getResourceId(it, R.mipmap.home_vip_hd),
                    titleArray.getResourceId(it, R.string.home_vip_hd)
                )
            )
        }
        // Both arrays are recycled only after every id has been copied into items as plain ints.
        imgArray.recycle()
        titleArray.recycle()
        items
    }
}
