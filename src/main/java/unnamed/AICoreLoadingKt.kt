/*
 * Shows a waiting screen with a queue-dependent title and detail, a spinner image, and either a
 * banner ad or an auto-scrolling pager of tip cards. Non-VIP users also get a button at the
 * bottom. AICoreLoading passes its `TaskProgress` flow and a live VIP flag into
 * rememberTipTextPair, which turns each progress value into the two texts shown under the spinner.
 * When the VIP flag turns true, AICoreLoading writes a new progress into that same flow, so the
 * texts restart in their VIP form. The system back gesture and the on-screen back icon share one
 * handler, which can ask for confirmation through BackDialog before calling `back`.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import coil3.compose.AsyncImage
import com.ralbenex.commont.ad.DisplayBannerAdView
import com.telsatec.aicore.api.load.getBannerState
import com.telsatec.aicore.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

/**
 * Starts as two empty strings until the first progress arrives. A queued non-VIP progress shows
 * fixed texts. Any other progress starts a coroutine that rewrites the pair every 3 seconds, with
 * the tip indexed by a growing count. For a VIP user the pair is (VIP text, tip); for others it is
 * (tip, ""). Example: a non-VIP progress with position 0 gives (tipText(p, 0), "") at once,
 * (tipText(p, 1), "") after 3 s, and so on. `isVip` is read as a State, so each tick sees its
 * current value.
 */
@Composable
fun rememberTipTextPair(
    textChannel: Flow<TaskProgress>,
    isVip: State<Boolean>
): State<Pair<String, String>> {
    // The producer coroutine lives as long as this composable. `collect` suspends there for that
    // whole time, and the rotation jobs are its children, so they end when the screen leaves
    // composition.
    return produceState(initialValue = "" to "") {
        // Holds the one live rotation coroutine. Each progress cancels the previous job before
        // starting a new one, so at most one rotation writes `value` at a time.
        var taskJob: Job? = null

        textChannel.collect { progress ->
            LogUtils2.log(progress, isVip.value)
            // A nonzero queue position for a non-VIP user stops the rotation and shows the fixed title
            // and detail instead. The next progress that reaches the launch below starts counting
            // again from zero.
            if (progress.position != 0 && !isVip.value) {
                taskJob?.cancel()
                taskJob = null
                value = TaskProgressTexts.titleText(progress) to TaskProgressTexts.detailText(progress)
                return@collect
            }

            // Resolved once per progress, not per tick. AICoreLoading pushes a fresh progress when
            // VIP turns on, so this is computed again at that point.
            val vipText = if (isVip.value) {
                StringResolver2.getString(R.string.ai_core_vip_loading)
            } else {
                ""
            }

            // A rotation that is still running is cancelled, so the new rotation shows tips from
            // the latest progress. With no job yet, or a finished one, the cancel does nothing.
            taskJob?.cancel()

            // Rotate the tip text every 3 seconds while the scope is active
            taskJob = launch {
                // Restarts at 0 for each new progress. The count grows without bound, and how it
                // maps to a tip is left to `tipText`.
                var count = 0
                while (isActive) {
                    value = if (isVip.value) {
                        vipText to TaskProgressTexts.tipText(progress, count)
                    } else {
                        TaskProgressTexts.tipText(progress, count) to ""
                    }
                    count++
                    delay(3.seconds)
                }
            }
        }
    }
}

/**
 * `showAd` chooses between the ad view and the tip pager. `loadingIndex` is forwarded to
 * TipLoading. `isVip` hides the bottom button and triggers the VIP switch. `back` is called
 * whenever the user leaves, whether directly or through the dialog.
 */
@Composable
fun AICoreLoading(
    modifier: Modifier = Modifier,
    loadingIndex: Int = -1,
    textChannel: MutableStateFlow<TaskProgress>,
    showAd: Boolean,
    isVip: Boolean,
    vipClick: () -> Unit,
    back: () -> Unit
) {
    var isBackDialog by remember { mutableStateOf(false) }

    // The `handleBack` lambda below is remembered once. Reading `back` through this state makes it
    // call the latest `back` passed in, not the one from the first composition.
    val backVipState = rememberUpdatedState(newValue = back)

    // Ask for confirmation while tip times remain, otherwise leave directly
    val handleBack: () -> Unit = remember {
        {
            // Each back press while the counter is positive shows the dialog and decrements it.
            // Example: with 2 remaining, the first two presses show the dialog and the third
            // leaves directly. Confirming in the dialog does not change the counter.
            if (EffectSettings.aiLoadBackTipTimes > 0) {
                isBackDialog = true
                EffectSettings.aiLoadBackTipTimes--
            } else {
                backVipState.value.invoke()
            }
        }
    }

    // Always enabled, so system back is fully intercepted and goes through the same handler as the
    // back icon.
    BackHandler(true) {
        handleBack()
    }

    // Cancel only hides the dialog. Confirm hides it and then leaves via the latest `back`.
    if (isBackDialog) {
        BackDialog(
            cancel = { isBackDialog = false },
            confirm = {
                isBackDialog = false
                backVipState.value.invoke()
            }
        )
    }

    // The empty click handler consumes taps on empty areas of the screen, so they are handled here
    // and go no further.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA))
            .clickable {  }
        ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .padding(vertical = 7.dp),
        ) {
            // The start padding comes before `clickable`, so the 15 dp gap is not a tap target.
            // The white circle is 30 dp and includes the 5 dp inner padding around the icon.
            Image(
                painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_black_back),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 15.dp)
                    .clickable {
                        handleBack()
                    }
                    .background(Color.White, CircleShape)
                    .size(30.dp)
                    .padding(5.dp)
            )
        }

        AsyncImage(
            model = com.ralbenex.commont.R.drawable.ai_loading,
            contentDescription = null,
            modifier = Modifier
                .padding(top = 26.dp)
                .align(Alignment.CenterHorizontally)
                .size(100.dp)
        )

        // `isShowVip` starts from `isVip` at first composition. A user who is VIP from the start
        // therefore never gets the banner; only a later switch to VIP shows it, and only once.
        val isVipState = rememberUpdatedState(isVip)
        val isShowVip = remember { mutableStateOf(isVip) }
        var isShowVipTip by remember { mutableStateOf(false) }

        // Runs again whenever the VIP flag changes. On becoming VIP, it overwrites the shared flow
        // with TaskProgress(0, 1). rememberTipTextPair receives that as a new progress and
        // restarts its rotation with the VIP texts.
        LaunchedEffect(isVipState.value) {
            if (isVipState.value) {
                textChannel.value = TaskProgress(0, 1)
                if (!isShowVip.value) {
                    isShowVip.value = true
                    isShowVipTip = true
                }
            }
        }

        // Stays visible until tapped. Nothing else in this screen clears it.
        if (isShowVipTip) {
            VipBanner(
                text = stringResource(id = R.string.ai_core_vip),
                onClick = { isShowVipTip = false },
            )
        }

        val texts by rememberTipTextPair(textChannel, isVipState)
        Text(
            text = texts.first,
            modifier = Modifier
                .padding(top = 20.dp)
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 10.dp),
            style = ThemeLocals.localTypography().current.labelLarge
        )

        Text(
            text = texts.second,
            modifier = Modifier
                .padding(top = 10.dp)
                .align(Alignment.CenterHorizontally)
                .padding(horizontal = 10.dp),
            style = ThemeLocals.localTypography().current.labelLarge
        )

        val scrollState = rememberScrollState()
        // This column takes all height left below the texts. Inside it, the weighted scroll area
        // takes the space above the button, which keeps the button pinned at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 40.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (showAd) {
                    AdLoading(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 38.dp)
                    )
                } else {
                    TipLoading(index = loadingIndex)
                }
            }

            // Shown only to non-VIP users. Tapping the gradient box calls `vipClick`.
            if (!isVip) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp, bottom = 60.dp)
                        .size(200.dp, 44.dp)
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0xFFFFD544),
                                    Color(0xFFFFBF00)
                                )
                            ), shape = RoundedCornerShape(8.dp)
                        )
                        .clickable(onClick = vipClick),
                ) {
                    AutoSizeText(
                        text = stringResource(R.string.ai_core_first_queuing),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 10.dp)
                            .heightIn(max = 44.dp),
                        color = Color(0xFF8B3200),
                        sizeConstraint = SizeConstraint.All(14.sp),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * The factory runs once to create the ad view with id 201. There is no update block, so
 * recompositions leave the view as it is. `setAdId` must return the view, because the factory's
 * result is what gets shown.
 */
@Composable
fun AdLoading(modifier: Modifier = Modifier) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            DisplayBannerAdView(context).setAdId(201)
        }
    )
}

/**
 * Tapping outside the dialog or pressing back calls `cancel`. The two equal-width buttons below
 * are split by a 1 dp divider.
 */
@Composable
fun BackDialog(cancel: () -> Unit, confirm: () -> Unit) {
    Dialog(onDismissRequest = cancel) {
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(8.dp))
                .width(284.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.ai_core_cancle_queuing_title),
                modifier = Modifier.padding(20.dp),
                color = Color(0xFF0F172A),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )

            Text(
                text = stringResource(id = R.string.ai_core_cancle_queuing_content),
                modifier = Modifier.padding(20.dp),
                color = Color(0xCC0F172A),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0x597C7C7C))
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
            ) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .clickable(onClick = cancel),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = com.ralbenex.commont.R.string.dialog_cancel),
                        modifier = Modifier.padding(10.dp),
                        color = Color(0xCC0F172A),
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                Spacer(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp)
                        .background(Color(0x597C7C7C))
                )

                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .clickable(onClick = confirm),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(id = com.ralbenex.commont.R.string.dialog_confirm),
                        modifier = Modifier.padding(10.dp),
                        color = TelsaTecColors.primaryColor,
                        fontSize = 15.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * Pages come from getBannerState(index) and cycle through them endlessly via the pager's page
 * cycle. The pager advances one page every 3 seconds while no pointer is held on it.
 */
@Composable
fun TipLoading(
    height: Dp = 276.dp,
    index: Int = -1,
) {
    val texts by getBannerState(index)
    val pagerState = rememberInfinitePagerState(
        0,
        pageCycle = texts.size
    )

    // True while a pointer is pressed on the pager, false otherwise. It is keyed to `pagerState`,
    // so a new pager state starts unpressed.
    var canCollect by remember(pagerState) { mutableStateOf(false) }

    // The effect restarts whenever `canCollect` changes. A press cancels the loop. A release
    // relaunches it, and the relaunched loop waits a full 3 seconds before the next advance.
    LaunchedEffect(pagerState, canCollect) {
        while (!canCollect) {
            delay(3000)
            try {
                // Pages below 1000 advance with an animation. At 1000 or above, the pager jumps to
                // page 0 without animating.
                if (pagerState.currentPage < 1000) {
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                } else {
                    pagerState.scrollToPage(0)
                }
            } catch (e: Exception) {
                LogUtils2.log("------", canCollect, pagerState.currentPage, e)
            }
        }
    }

    // One painter is loaded once and shared by every page, serving as both the placeholder and the
    // error image.
    val defaultPainter = painterResource(id = R.drawable.ic_ai_core_placeholder)

    HorizontalPager(
        state = pagerState,
        modifier = Modifier.Companion
            .fillMaxWidth()
            .pointerInput(pagerState) {
                // Pause auto scrolling while a pointer is held on the pager
                awaitPointerEventScope {
                    // Tracks the first pressed pointer. When that pointer is no longer pressed,
                    // the flag drops and the code waits for the next press. Events are only
                    // observed, not consumed, so the pager still receives drags.
                    var pressId = awaitFirstDown().id
                    canCollect = true
                    while (true) {
                        val event = awaitPointerEvent()
                        if (!event.changes.any { it.id == pressId && it.pressed }) {
                            canCollect = false
                            pressId = awaitFirstDown().id
                            canCollect = true
                        }
                    }
                }
            },
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
        pageSize = PageSize.Fixed(height),
        pageSpacing = 20.dp,
    ) { itemViewPage ->
        val painter = defaultPainter
        // Maps the pager's endless page index into the tip list. Example: with 4 tips, page 9
        // shows `texts[1]`.
        val index = itemViewPage % texts.size
        TipItemContent(
            item = texts[index],
            painter = painter
        )
    }
}

/**
 * Shows one tip as a white card with a bold title, body text, and an image at the bottom. If the
 * image fails, the shared placeholder is shown instead.
 */
@Composable
fun TipItemContent(
    item: TipBean,
    painter: Painter
) {
    Card(
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        )
    ) {
        // The 276:263 ratio fixes the card's height from its width. The weighted body text fills
        // the space between the title and the 244:124 image, so the image always sits at the
        // bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(276f / 263f)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.title,
                color = Color(0xCC0F172A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )

            Text(
                text = item.content,
                modifier = Modifier
                    .padding(top = 14.dp)
                    .weight(1f),
                color = Color(0xCC0F172A),
                fontSize = 14.sp,
            )

            AsyncImage(
                model = item.image,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(244f / 124)
                    .clip(RoundedCornerShape(8.dp)),
                placeholder = painter,
                error = painter,
                contentScale = ContentScale.Crop
            )
        }
    }
}
