/*
 * Shows a splash welcome flow: a looping intro video page and, when offers are enabled, three
 * before/after comparison pages, each advanced by a bottom button with a horizontal slide.
 * SplashWelcome keeps the page index, takes the item from rememberWelcomeDataList and hands it to
 * WelcomeLayout, whose two children carry layoutId 0 (media) and 1 (text) and are placed by
 * SplitMeasurePolicy keyed on the adaptive layout value. The video path builds an ExoPlayer per
 * raw resource and releases it when the page leaves composition. Both media kinds are sized by
 * layoutWithAspectRatio, which measures the child at 9:16 and scales it into the space it is
 * given.
 */
package com.ralbenex.telsatec.splash

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.annotation.FloatRange
import androidx.annotation.OptIn
import androidx.annotation.RawRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.PlayerSurface
import coil3.compose.AsyncImage
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.telsatec.R
import unnamed.ComparisonEffectImage
import unnamed.Logger3
import unnamed.PlayerLifecycleObserver
import unnamed.TelsaTecColors
import unnamed.SplitMeasurePolicy

/**
 * Rebuilt only when showOffers changes. It yields one item (the video) when showOffers is false,
 * or four (video, then three comparisons) when it is true; the list size decides which button
 * press ends the flow in SplashWelcome.
 */
@Stable
@Composable
fun rememberWelcomeDataList(showOffers: Boolean): List<SplashEffect> = remember(showOffers) {
    buildList {
        // Added first in both cases, so page 0 is always the video.
        add(SplashEffect.Video())
        if(showOffers){
            add(
                SplashEffect.ComparisonEffect(
                    beforeImageId = R.drawable.ic_splash_1_before,
                    afterImageId = R.drawable.ic_splash_1_after,
                    titleId = com.ralbenex.photoeraser.R.string.label_function_object_remove,
                    descriptionId = com.ralbenex.usercenter.R.string.open_discounted_banner_1_desc,
                    buttonTextId = R.string.label_continue
                )
            )
            add(
                SplashEffect.ComparisonEffect(
                    beforeImageId = R.drawable.ic_splash_2_before,
                    afterImageId = R.drawable.ic_splash_2_after,
                    titleId = com.ralbenex.commont.R.string.function_portrait_beauty,
                    descriptionId = com.ralbenex.usercenter.R.string.open_discounted_banner_2_desc,
                    buttonTextId = R.string.label_continue
                )
            )
            add(
                SplashEffect.ComparisonEffect(
                    beforeImageId = R.drawable.ic_splash_3_before,
                    afterImageId = R.drawable.ic_splash_3_after,
                    titleId = com.ralbenex.commont.R.string.function_one_click_cutout,
                    descriptionId = com.ralbenex.usercenter.R.string.open_discounted_banner_3_desc,
                    buttonTextId = com.ralbenex.commont.R.string.label_next
                )
            )
        }

    }
}

/**
 * Width over height of the portrait media frame, 9/16 = 0.5625. The comparison image, the preview
 * box and the video surface all use it with layoutWithAspectRatio.
 */
val aspectRatio: Float = 9f / 16f

/**
 * 欢迎界面常量
 */
const val transitionDurationMs = 300

/**
 * Previews a 1280x800dp landscape device with offers on. The empty lambda means the press on the
 * last page does nothing here.
 */
@Composable
@Preview(device = "spec:width=1280dp,height=800dp,dpi=240")
internal fun SplashWelcomePreview() {
    SplashWelcome(showOffers = true) {

    }
}

/**
 * Hosts the paged flow and calls onStart when the button is pressed on the last page: the first
 * press when showOffers is false, the fourth when it is true.
 */
@Composable
fun SplashWelcome(
    showOffers: Boolean,
    onStart: () -> Unit,
) {
    Scaffold(modifier = Modifier.fillMaxSize(), containerColor = Color.White) { individualPadding: PaddingValues ->

        val uiValuesShape by rememberAdaptiveUiValuesState()
        val activity = LocalActivity.current
        // Keyed on Unit, so the status bar switches to light appearance (dark icons) once on
        // entry, and the earlier setting is restored only when the screen leaves composition.
        // Without an activity, or if the controller throws, nothing changes and dispose does
        // nothing.
        DisposableEffect(Unit) {
            if (activity == null) return@DisposableEffect onDispose { }
            try {
                val windowInsetsController = WindowInsetsControllerCompat(
                    activity.window, activity.window.decorView
                )
                // Read before the write so that dispose can put back whatever the window had.
                val originalAppearance = windowInsetsController.isAppearanceLightStatusBars
                windowInsetsController.isAppearanceLightStatusBars = true

                onDispose {
                    // 恢复状态栏原始外观
                    windowInsetsController.isAppearanceLightStatusBars = originalAppearance
                }
            } catch (e: Exception) {
                onDispose { }
            }
        }
        val welcomeDataList = rememberWelcomeDataList(showOffers)

        // Reset to 0 whenever showOffers changes, because the list it indexes is rebuilt on the
        // same key.
        var currentPage by remember(showOffers) { mutableIntStateOf(0) }

        // The new page enters from the right edge (initial offset equals the full width) while the
        // old one leaves to the left, both over 300 ms.
        AnimatedContent(
            targetState = currentPage, modifier = Modifier.fillMaxSize(), transitionSpec = {
                slideInHorizontally(
                    animationSpec = tween(transitionDurationMs)
                ) { width -> width } togetherWith slideOutHorizontally(
                    animationSpec = tween(transitionDurationMs)
                ) { width -> -width }
            }, label = "WelcomePageTransition"
        ) { targetPage ->
            val itemData = welcomeDataList[targetPage]

            Box {
                // 布局类型为 1 时显示整屏背景图
                if (uiValuesShape == 1) AsyncImage(
                    model = R.drawable.bg_welcome,
                    contentDescription = null,
                    modifier = Modifier.layoutId(2).fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )

                // With layout value 1 the inset padding is applied to the whole layout over a
                // full-screen background. Otherwise it goes only on the text block, so the media
                // can reach the screen edges.
                val layoutModifier = Modifier.fillMaxSize()
                WelcomeLayout(
                    modifier = if (uiValuesShape == 1) layoutModifier.padding(individualPadding) else layoutModifier,
                    pageCount = uiValuesShape
                ) {

                    // transition.isRunning is true while the slide animates, so a comparison image
                    // gets false as its second argument during the slide and true once the slide
                    // settles.
                    WelcomeMediaContent(
                        media = itemData,
                        isRunning = transition.isRunning,
                        modifier = Modifier.fillMaxSize().layoutId(0)
                    )
                    WelcomeText(
                        modifier = (if (uiValuesShape != 1) Modifier.padding(individualPadding) else Modifier).layoutId(1),
                        media = itemData,
                        pageIndex = uiValuesShape
                    ) {
                        // Incrementing currentPage starts a new AnimatedContent slide. On the last
                        // index onStart runs instead. Example with four items: presses on pages 0,
                        // 1 and 2 advance, and the press on page 3 exits.
                        if (currentPage < welcomeDataList.size - 1) {
                            // 移至下一页
                            currentPage++
                        } else {
                            // 退出
                            onStart()
                        }
                    }
                }
            }


        }

    }

}

/**
 * Stacks the title, the description and a rounded full-width button. Bottom padding, vertical
 * arrangement and text color come from WelcomeTextStyle for the layout value, and the style is
 * cached until that value changes.
 */
@Composable
private fun WelcomeText(
    modifier: Modifier,
    media: SplashEffect,
    pageIndex: Int,
    onClick: () -> Unit
) {
    val textStyle = remember(pageIndex) { WelcomeTextStyle.forMode(pageIndex) }

    Column(
        modifier = modifier.fillMaxWidth().then(textStyle.bottomPadding),
        verticalArrangement = textStyle.verticalArrangement,
        horizontalAlignment = Alignment.Start
    ) {
        Column {
            Text(
                text = stringResource(media.titleId), modifier = Modifier.padding(
                    start = 20.dp, end = 20.dp, bottom = 2.dp
                ), color = textStyle.textColor, fontSize = 28.sp, fontWeight = FontWeight.SemiBold
            )
            // On the video page the description reads as a second headline (28sp, extra bold).
            // Comparison pages use 18sp normal text.
            Text(
                text = stringResource(media.descriptionId), modifier = Modifier.padding(
                    start = 20.dp, end = 20.dp, bottom = 36.dp
                ), color = textStyle.textColor, fontSize = if (media.isVideo()) 28.sp else 18.sp, fontWeight = if (media.isVideo()) FontWeight.ExtraBold else FontWeight.Normal
            )
        }

        // RoundedCornerShape(50) is a percentage of the size, which gives pill ends. The button is
        // 50dp tall, inset 20dp on each side and centered in the column.
        TextButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).widthIn(max = 400.dp).height(50.dp)
                .align(Alignment.CenterHorizontally),

            shape = RoundedCornerShape(50),
            colors = TelsaTecColors.createButtonColorsAuto(
                containerColor = TelsaTecColors.primaryColor, contentColor = Color.White
            )
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    modifier = Modifier, text = stringResource(media.buttonTextId), fontSize = 16.sp, fontWeight = FontWeight.Medium
                )
            }
        }
    }

}

/**
 * Picks the view by item kind. Comparison images get the 9:16 crop layout here. The video gets the
 * plain modifier because WelcomeVideo and WelcomeVideoImpl apply that layout themselves.
 */
@Composable
private fun WelcomeMediaContent(
    media: SplashEffect, isRunning: Boolean, modifier: Modifier = Modifier
) {
    when (media) {
        is SplashEffect.Video -> {
            WelcomeVideo(
                modifier = modifier, rawId = media.rawId
            )
        }

        is SplashEffect.ComparisonEffect -> {
            ComparisonEffectImage(
                modifier.layoutWithAspectRatio(
                    aspectRatio = aspectRatio, contentScale = ContentScale.Crop, alignment = Alignment.Center
                ),
                !isRunning,
                sourceModel = media.beforeImageId,
                resultModel = media.afterImageId
            )
        }
    }
}


@OptIn(UnstableApi::class)
@Composable
private fun WelcomeVideo(
    modifier: Modifier = Modifier,
    @RawRes rawId: Int
) {// 只在非预览模式下创建 ExoPlayer
    // In inspection mode (IDE preview) no ExoPlayer is built. A black 9:16 box with a label takes
    // its place, laid out the same way the video would be.
    if (LocalInspectionMode.current) {
        // 预览模式下显示一个简单的占位符
        Box(
            modifier = modifier.layoutWithAspectRatio(
                aspectRatio = aspectRatio, contentScale = ContentScale.Crop, alignment = Alignment.Center
            ).background(Color.Black)
        ) {
            Text(
                text = "Video Preview", modifier = Modifier.align(Alignment.Center), color = Color.White
            )
        }
    } else {
        // 非预览模式下使用真正的 VideoPlayer
        WelcomeVideoImpl(
            modifier = modifier, rawId = rawId
        )
    }
}

/**
 * Plays a raw video resource through a PlayerSurface. The player is registered as an observer on
 * the host lifecycle, and is unregistered and released when this leaves composition.
 */
@kotlin.OptIn(UnstableApi::class)
@Composable
private fun WelcomeVideoImpl(
    modifier: Modifier = Modifier,
    @RawRes rawId: Int
) {
    val context = LocalContext.current

    // 使用remember缓存ExoPlayer实例，避免重复创建
    val exoPlayer = remember(rawId) {
        // Built once per rawId and reused across recompositions. REPEAT_MODE_ONE loops the single
        // item. If building the URI or setting the item throws, the error is printed and the
        // player is still returned, without a prepared item.
        ExoPlayer.Builder(context).build().apply {
            try {
                val mediaItem = MediaItem.fromUri(rawResourceUri(context, rawId))
                setMediaItem(mediaItem)
                repeatMode = Player.REPEAT_MODE_ONE
                prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 生命周期管理
    val lifecycleOwner = LocalLifecycleOwner.current

    // On dispose the observer is removed before the player is released, so later lifecycle events
    // no longer reach it once the player is gone.
    DisposableEffect(Unit) {
        val lifecycleObserver = PlayerLifecycleObserver(exoPlayer)
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            // 打印日志期间临时套用当前的调用位置设置，打印后恢复原设置
            val logger = Logger3
            // The caller offset and depth are read and written back around the debug call.
            // Afterwards the values read under the lock are restored only if nothing changed the
            // settings in between. When the logger is disabled, none of this runs and nothing is
            // logged.
            val callerOffset = logger.config.callerOffset
            val callerDepth = logger.config.callerDepth
            if (logger.config.enabled) {
                val previousOffset: Int
                val previousDepth: Int
                synchronized(logger.config) {
                    previousOffset = logger.config.callerOffset
                    previousDepth = logger.config.callerDepth
                }
                logger.config.callerOffset = callerOffset
                logger.config.callerDepth = callerDepth
                try {
                    Logger3.debug("WelcomeScreen Dispose")
                } finally {
                    synchronized(logger.config) {
                        // Restores only when the settings still match. If another writer replaced
                        // them during the log call, its values are kept rather than overwritten.
                        if (logger.config.callerOffset == callerOffset && logger.config.callerDepth == callerDepth) {
                            logger.config.callerOffset = previousOffset
                            logger.config.callerDepth = previousDepth
                        }
                    }
                }
            }
            // 安全释放
            try {
                // A failing release is caught and logged as an error with the same offset and
                // depth handling, so disposal does not throw.
                exoPlayer.release()
            } catch (e: Exception) {
                val errorLogger = Logger3
                val errorCallerOffset = errorLogger.config.callerOffset
                val errorCallerDepth = errorLogger.config.callerDepth
                if (errorLogger.config.enabled) {
                    val previousOffset: Int
                    val previousDepth: Int
                    synchronized(errorLogger.config) {
                        previousOffset = errorLogger.config.callerOffset
                        previousDepth = errorLogger.config.callerDepth
                    }
                    errorLogger.config.callerOffset = errorCallerOffset
                    errorLogger.config.callerDepth = errorCallerDepth
                    try {
                        Logger3.error("WelcomeScreen Dispose error: ${e.message}")
                    } finally {
                        synchronized(errorLogger.config) {
                            if (errorLogger.config.callerOffset == errorCallerOffset && errorLogger.config.callerDepth == errorCallerDepth) {
                                errorLogger.config.callerOffset = previousOffset
                                errorLogger.config.callerDepth = previousDepth
                            }
                        }
                    }
                }
            }
        }
    }

    // Capped at 720x1280 px before scaling. On a larger screen the surface is measured at that
    // size and then enlarged by the crop layer; for example, under a 1080x2400 space the scale is
    // max(1.5, 1.875) = 1.875.
    PlayerSurface(
        player = exoPlayer,
        modifier = modifier.layoutWithAspectRatio(
            aspectRatio, IntSize(720, 1280), ContentScale.Crop, Alignment.Center
        )
    )
}

@Stable
private fun rawResourceUri(
    context: Context,
    @RawRes rawId: Int,
): Uri = Uri.Builder().apply {
    scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
    authority(context.packageName)
    appendPath(rawId.toString())

}.build()

/**
 * Lays out its content children with the policy for pageCount. SplashWelcome gives those children
 * layoutId 0 (media) and 1 (text).
 */
@Composable
private fun WelcomeLayout(
    modifier: Modifier,
    pageCount: Int,
    content: @Composable () -> Unit
) {
    Layout(
        content = content, modifier = modifier, measurePolicy = rememberedWelcomeMeasurePolicy(pageCount)
    )
}

/**
 * A new SplitMeasurePolicy is created only when pageCount changes; otherwise the same instance is
 * reused across recompositions.
 */
@Composable
private fun rememberedWelcomeMeasurePolicy(pageCount: Int): MeasurePolicy = remember(pageCount) {
    SplitMeasurePolicy(pageCount)

}

/**
 * Measures the child at the largest aspectRatio box that fits both the constraints and size. It
 * then takes the incoming size itself and draws the child scaled by contentScale and placed by
 * alignment through a graphics layer. With an unbounded width or height the child is measured and
 * placed unchanged.
 */
private fun Modifier.layoutWithAspectRatio(
    @FloatRange(from = 0.0, fromInclusive = false) aspectRatio: Float,
    size: IntSize = IntSize(Int.MAX_VALUE, Int.MAX_VALUE),
    contentScale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center
): Modifier = layout { measurable: Measurable, constraints: Constraints ->
    if (constraints.hasBoundedWidth && constraints.hasBoundedHeight) {
        // 1. 计算出需要的裁剪宽高比
        val containerAspectRatio = constraints.maxWidth / constraints.maxHeight.toFloat()
        var dWidth: Int
        var dHeight: Int
        // Example with a 1280x800 space: ratio 1.6 > 0.5625, so height 800 and width 450. With
        // 1080x2400 (ratio 0.45): width 1080 and height 1080/0.5625 = 1920. Either branch stays
        // inside the maximums.
        if (containerAspectRatio > aspectRatio) {
            // 约束过宽，以限制高度为基准
            dHeight = constraints.maxHeight
            dWidth = (aspectRatio * dHeight).toInt()
        } else {
            // 约束过窄，以限制宽度为基准
            dWidth = constraints.maxWidth
            dHeight = (dWidth.toFloat() / aspectRatio).toInt()
        }
        // 限制的最大的size
        dWidth = dWidth.coerceAtMost(size.width)
        dHeight = dHeight.coerceAtMost(size.height)

        // 2. 判断是否需要裁剪
        if (dWidth.toFloat() / dHeight > aspectRatio) {
            // 限定宽度的最大值
            dWidth = (dHeight * aspectRatio).toInt()
        } else {
            // 限定高度的最大值
            dHeight = (dWidth.toFloat() / aspectRatio).toInt()
        }
        // Fixed constraints force the child to exactly the computed box, whatever the incoming
        // minimums are.
        val placeable = measurable.measure(
            constraints = Constraints.fixed(width = dWidth, height = dHeight)
        )
        dWidth = placeable.width
        dHeight = placeable.height

        // The layout takes the incoming size raised to the minimums, so under fillMaxSize it fills
        // the whole space, which can differ from the child's box.
        val w = constraints.constrainWidth(dWidth)
        val h = constraints.constrainHeight(dHeight)
        layout(width = w, height = h) {
            // 3. 获取缩放因子
            val scaleFactor = contentScale.computeScaleFactor(
                srcSize = Size(dWidth.toFloat(), dHeight.toFloat()),
                dstSize = Size(w.toFloat(), h.toFloat()),
            )
            // Example: a 1280x800 space, a 450x800 child and Crop give scale = max(1280/450,
            // 800/800) ≈ 2.84, so the scaled size is about 1280x2275.
            val width = (dWidth * scaleFactor.scaleX).toInt()
            val height = (dHeight * scaleFactor.scaleY).toInt()
            val mAlr = alignment.align(
                size = IntSize(width, height),
                space = IntSize(w, h),
                layoutDirection = layoutDirection
            )
            // The layer scales around the child's center, so the unscaled child is placed with its
            // center on the center of the aligned, scaled rectangle. Continuing the example: the
            // centered offset is about (0, -737), the center is about (640, 400) and the child
            // sits at about (415, 0). The scaled image then covers the width and is cropped at the
            // top and bottom.
            val x = mAlr.x + (width / 2)
            val y = mAlr.y + (height / 2)
            placeable.placeRelativeWithLayer(
                position = IntOffset(x - dWidth / 2, y - dHeight / 2),
                layerBlock = {
                    scaleX = scaleFactor.scaleX
                    scaleY = scaleFactor.scaleY
                }
            )
        }
    } else {
        // With an unbounded side no ratio is enforced, and the child keeps its own measured size
        // at the top-left.
        val placeable = measurable.measure(constraints)
        layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }

}
