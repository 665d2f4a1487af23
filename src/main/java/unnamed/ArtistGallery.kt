/*
 * Builds the result screen for a generated painting: a header row, a bitmap preview and a row of
 * export and edit buttons, all reading one PaintingGalleryViewModel. paintingGallery passes
 * through paintingGalleryAdapter into paintingGalleryAdapterLayout, which reads an adaptive state
 * value and hands that same integer to every slot. State 0 stacks the parts vertically, state 1
 * puts the preview and controller side by side under the header, and any other value lays out
 * nothing. Separately, displayFailContent shows a message panel and calls retry once, after a
 * touch on the host activity or after five seconds. exportArtwork brackets a save coroutine with a
 * show-load and hide-load pair.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.layout.SubcomposeSlotReusePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbenex.aiartist.AIArtistActivity
import com.ralbenex.aiartist.R
import com.ralbenex.aiartist.ui.viewmodels.PaintingGalleryViewModel
import com.ralbenex.commont.base.windowadapter.RequestedOrientation
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.commont.source.ImageSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select

/**
 * Resolves the string resource during composition, then behaves exactly like displayFailContent,
 * including the automatic retry.
 */
@Composable
fun displayFailContentFromRes(
    @StringRes res: Int,
    retry: () -> Unit,
    modifier: Modifier = Modifier
) {
    val resText = stringResource(res)
    displayFailContent(resText, retry, modifier)
}

@Composable
fun displayFailContent(
    text: String,
    retry: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier
            .padding(top = 20.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0x99000000))
    ) {
        AutoSizeText(
            text,
            modifier = Modifier
                .padding(start = 15.dp, top = 10.dp, end = 15.dp, bottom = 10.dp)
                .align(Alignment.Center),
            color = Color.White,
            textAlign = TextAlign.Center,
            sizeConstraint = SizeConstraint.All()
        )

    }
    // The view is captured here because LaunchedEffect's body is not composable and cannot read
    // composition locals itself.
    var localView = LocalView.current
    // The effect below starts only once, so this keeps it calling the newest retry lambda if a
    // recomposition passes a different one.
    val currentFunction by rememberUpdatedState(retry)
    // Keyed on Unit, this runs once each time the panel enters composition; if the panel leaves
    // first, the coroutine is cancelled and retry is not called.
    LaunchedEffect(Unit) {
        val context = localView.context
        // An Activity that is not an AIArtistActivity casts to null and falls into the plain delay
        // path; other contexts are unwrapped through baseContext until a match or a non-wrapper
        // ends the sequence.
        val activity = if (context is Activity) {
            context as? AIArtistActivity
        } else {
            generateSequence(context) { (it as? ContextWrapper)?.baseContext }
                .filter { it is AIArtistActivity }
                .firstOrNull() as AIArtistActivity?
        }
        if (activity == null) {
            // With no matching activity there is no touch to wait for, so retry simply fires after
            // five seconds.
            delay(5000)
        } else {
            var task = async {
                activity.awaitTouchEvent()
            }
            // Wait for the activity's event, at most 5 seconds
            select {
                // Both branches only log, so control always reaches currentFunction() next: retry
                // fires on the first touch or at 5000 ms, whichever comes first.
                task.onAwait { LogUtils2.e3("onAwait") }
                onTimeout(5000) {
                    LogUtils2.e3("onTimeout")
                }
            }
        }
        currentFunction()
    }
}

/**
 * State 1 gives a compact button: 8dp vertical padding, a 16dp icon and 10sp text, against 12dp,
 * 20dp and 14sp for any other state. The whole rounded box is the click target.
 */
@Composable
fun galleryButton(
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    contentColor: Color = Color.Black,
    painter: Painter,
    text: String,
    border: BorderStroke = BorderStroke(0.dp, Color.White),
    state: Int = 0,
    callback: () -> Unit
) {
    val isSmallScreen = state == 1
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .border(border, RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .clickable(onClick = callback),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = 12.dp,
                vertical = if (isSmallScreen) 8.dp else 12.dp,
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is tinted with contentColor so it always matches the label; the text
            // carries the meaning, so no content description is set.
            Image(
                painter = painter,
                modifier = Modifier.size(if (isSmallScreen) 16.dp else 20.dp),
                colorFilter = ColorFilter.tint(contentColor),
                contentDescription = null
            )
            Text(
                modifier = Modifier.padding(
                    start = 10.dp,
                    bottom = 1.dp
                ), text = text,
                color = contentColor,
                fontSize = if (isSmallScreen) 10.sp else 14.sp
            )
        }
    }
}


/**
 * Fills the available space and forwards everything; qview is passed positionally as the last
 * argument.
 */
@Composable
fun paintingGallery(
    model: PaintingGalleryViewModel,
    retry: () -> Unit,
    callback: (suspend () -> ImageSource?) -> Unit,
    qview: suspend ()->Boolean
) {
    paintingGalleryAdapter(
        Modifier.fillMaxSize(),
        model = model,
        retry = retry,
        callback = callback, qview
    )
}

/**
 * In state 1 the preview area gets a light grey background and the controller a white one; in
 * state 0 both show the white background set on the whole layout.
 */
@Composable
fun paintingGalleryAdapter(
    modifier: Modifier = Modifier,
    model: PaintingGalleryViewModel,
    retry: () -> Unit,
    callback: (suspend () -> ImageSource?) -> Unit,
    qview: suspend ()->Boolean
) {

    paintingGalleryAdapterLayout(
        modifier = modifier.background(Color.White),
        headContent = { paintingGalleryHead(retry, model, qview, it) },
        editContent = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (it == 1) Modifier.background(Color(0xFFFAFAFA)) else Modifier)
            ) {
                paintingGalleryEdit(model, it)
            }
        },
        controllerContent = {
            Box(modifier = Modifier.then(if (it == 1) Modifier.background(Color.White) else Modifier)) {
                paintingGalleryController(model, callback, it)
            }
        }
    )


}

/**
 * Measures the parts manually so the split between them can depend on the adaptive state and on
 * the header's and controller's own heights.
 */
@Composable
fun paintingGalleryAdapterLayout(
    modifier: Modifier = Modifier,
    headContent: @Composable (state: Int) -> Unit,
    editContent: @Composable (state: Int) -> Unit,
    controllerContent: @Composable (state: Int) -> Unit
) {
    val windowInfo = currentWindowAdaptiveInfo()
    val aov = rememberAdaptiveUiValuesState()
    RequestedOrientation(windowInfo)

    // Each slot is remembered per content lambda so subcompose sees a stable composable. The Box
    // wrapper guarantees exactly one measurable, which the .first() calls below rely on.
    val headSlot = remember(headContent) {
        @Composable {
            Box {
                headContent(aov.value)
            }
        }
    }
    val editSlot = remember(editContent) {
        @Composable {
            Box {
                editContent(aov.value)
            }
        }
    }
    val controllerSlot = remember(controllerContent) {
        @Composable {
            Box {
                controllerContent(aov.value)
            }
        }
    }
    // Used only in state 1, where it is a 10dp gap between the header and the two columns.
    val dividerSlot: @Composable () -> Unit = {
        Box(Modifier.size(10.dp))
    }
    // Reuse policy size 4 matches the four slot ids, so a slot skipped in one state, such as the
    // divider in state 0, can be kept for reuse.
    val layoutState = remember { SubcomposeLayoutState(SubcomposeSlotReusePolicy(4)) }

    // Slot ids: 0 head, 1 edit, 2 controller, 3 divider
    SubcomposeLayout(state = layoutState, modifier = modifier) { constraints ->
        val currentHeight = constraints.maxHeight
        val currentWidth = constraints.maxWidth
        // A state outside 0 and 1 produces an empty 0×0 layout.
        when (aov.value) {
            // Stacked: head, edit, controller from top to bottom
            0 -> {
                // Minimums are dropped so the header takes its natural height, which
                // paintingGalleryHead fixes at 48dp.
                val head = subcompose(0, headSlot).first().measure(constraints.copy(minWidth = 0, minHeight = 0))

                // The controller is measured before the preview so the preview gets what is left.
                // Example: max height 2000, header 150, controller 400 gives diff 1850 and diffH
                // 1450. coerceAtLeast keeps the limits from going negative.
                val diff = (currentHeight - head.height).coerceAtLeast(0)
                val controller = subcompose(2, controllerSlot).first().measure(
                    constraints.copy(
                        minWidth = 0,
                        minHeight = 0,
                        maxHeight = diff
                    )
                )
                val diffH = (diff - controller.height).coerceAtLeast(0)
                val edit = subcompose(1, editSlot).first().measure(
                    constraints.copy(
                        minWidth = 0,
                        minHeight = 0,
                        maxHeight = diffH
                    )
                )
                // The controller is placed directly under the preview's actual height, so a
                // preview shorter than diffH moves the controller up.
                layout(currentWidth, currentHeight) {

                    head.placeRelative(0, 0)
                    edit.placeRelative(0, head.height)
                    controller.placeRelative(0, head.height + edit.height)

                }
            }

            // Side by side: edit takes 70% of the width, controller the rest
            1 -> {

                val head = subcompose(0, headSlot).first().measure(constraints.copy(minWidth = 0, minHeight = 0))
                val divider = subcompose(3, dividerSlot).first().measure(constraints.copy(minWidth = 0, minHeight = 0))

                // Example: width 1152 gives editWidth 806 (806.4 truncated) and controllerWidth
                // 346, so the two always add up to the full width. With height 720, a 48 header
                // and a 10 divider, remainingHeight is 662.
                val editWidth = (currentWidth * 0.7f).toInt()
                val controllerWidth = currentWidth - editWidth
                val remainingHeight = (currentHeight - head.height - divider.height).coerceAtLeast(0)

                // Equal min and max widths force an exact width, so edit.width is always
                // editWidth.
                val edit = subcompose(1, editSlot).first().measure(
                    constraints.copy(
                        minWidth = editWidth,
                        maxWidth = editWidth,
                        minHeight = 0,
                        maxHeight = remainingHeight
                    )
                )

                val controller = subcompose(2, controllerSlot).first().measure(
                    constraints.copy(
                        minWidth = controllerWidth,
                        maxWidth = controllerWidth,
                        minHeight = 0,
                        maxHeight = remainingHeight
                    )
                )

                layout(currentWidth, currentHeight) {
                    head.placeRelative(0, 0)
                    divider.placeRelative(0, head.height)
                    edit.placeRelative(0, head.height + divider.height)
                    // The controller starts where the preview ends, at x = editWidth.
                    controller.placeRelative(edit.width, head.height + divider.height)
                }
            }

            else -> {
                layout(0, 0) {}
            }
        }

    }
}

/**
 * In state 1 the whole column fills its slot and scrolls, so the description below the buttons
 * needs no scroller of its own. In state 0 the column wraps its content inside the stacked layout.
 */
@Composable
fun paintingGalleryController(
    model: PaintingGalleryViewModel,
    callback: (suspend () -> ImageSource?) -> Unit,
    state: Int
) {
    // The scope belongs to this composable; leaving composition cancels a running export, and
    // exportArtwork's completion handler still hides the loading indicator.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                when (state) {
                    1 -> {
                        Modifier.fillMaxSize()
                            .verticalScroll(rememberScrollState())

                    }

                    else -> Modifier
                }
            ),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        when (state) {
            // In state 0 the description sits above the buttons, only when model.isTextToImage() returns true.
            0 -> {
                if (model.isTextToImage()) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.ai_description_title),
                            modifier = Modifier.padding(start = 28.dp, end = 28.dp, bottom = 8.dp),
                            color = Color(0xCC0F172A),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                        // A fixed 66dp height with its own scroll keeps a long prompt from pushing
                        // the buttons down. The 24dp bottom padding sits outside that height, and
                        // the 28dp side padding sits inside it.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 24.dp)
                                .height(66.dp)
                                .padding(horizontal = 28.dp)
                                .verticalScroll(rememberScrollState())
                        ) {
                            Text(
                                text = model.promptText(),
                                color = Color(0xCC0F172A),
                                fontSize = 13.sp
                            )
                        }
                    }
                }

            }

            else -> {}
        }
        // State 0 leaves a 44dp bottom margin under the buttons; state 1 uses an even 16dp all
        // around.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    when (state) {
                        1 -> {
                            Modifier.padding(horizontal = 16.dp, vertical = 16.dp)
                        }

                        else -> Modifier.padding(start = 15.dp, end = 15.dp, bottom = 44.dp)
                    }
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Both buttons weigh 1f, so they split the row width left after the 10dp spacer
            // equally. Here state is the seventh positional argument, after border.
            galleryButton(
                Modifier.weight(1f),
                backgroundColor = Color.White,
                contentColor = TelsaTecColors.primaryColor,
                painter = painterResource(R.drawable.ai_export),
                text = stringResource(R.string.ai_export),
                border = BorderStroke(2.dp, TelsaTecColors.primaryColor),
                state
            ) {
                exportArtwork(scope, model)
            }
            Spacer(Modifier.width(10.dp))
            galleryButton(
                Modifier.weight(1f),
                backgroundColor = TelsaTecColors.primaryColor,
                contentColor = Color.White,
                painter = painterResource(R.drawable.ai_edit),
                text = stringResource(R.string.ai_edit),
                state = state
            ) {
                // The caller gets a suspend supplier instead of the bitmap itself, so model.resultBitmap is
                // read only when the caller invokes it; a null bitmap yields a null ImageSource.
                callback {
                    model.resultBitmap?.let { ImageSource.wrap(it) }
                }
            }


        }
        when (state) {
            1 -> {
                // Here the full prompt is shown below the buttons, without the 66dp cap used in
                // state 0.
                if (model.isTextToImage()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFFFBFBFB))
                            .padding(16.dp),
                        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(R.string.ai_description_title),
                            modifier = Modifier.padding(bottom = 8.dp),
                            color = Color(0xCC0F172A),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Text(
                            text = model.promptText(),
                            color = Color(0xCC0F172A),
                            fontSize = 13.sp
                        )
                    }
                }

            }

            else -> {}
        }
    }
}

/**
 * In state 0 the preview gets 10dp above and 6dp below; in other states it fills its slot edge to
 * edge. The preview is clipped so the image view cannot draw outside the slot.
 */
@Composable
fun paintingGalleryEdit(model: PaintingGalleryViewModel, state: Int) {

    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                when (state) {
                    0 -> {
                        Modifier.padding(top = 10.dp, bottom = 6.dp)
                    }

                    else -> Modifier

                }
            )
    ) {

        if (model.isTextToImage()) {
            previewResult(Modifier.fillMaxSize().clipToBounds(), model.resultBitmap)
        } else {
            previewResult(Modifier.fillMaxSize().clipToBounds(), model.resultBitmap)
        }

    }
}

/**
 * Row of back button, report button and regenerate action. isAtLeastMedium is true only in state 1
 * when the window is at least 600dp wide.
 */
@Composable
fun paintingGalleryHead(retry: () -> Unit, model: PaintingGalleryViewModel, qview: suspend ()->Boolean, state: Int) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val windowInfo = currentWindowAdaptiveInfo()
    val isAtLeastMedium =
        state == 1 && windowInfo.windowSizeClass
            .isWidthAtLeastBreakpoint(600)
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // requiredSizeIn gives a touch target at least 48dp tall. clickable comes before the inner
        // padding and size, so the whole target responds while the visible circle is 30dp.
        var m=Modifier
            .requiredSizeIn(minHeight = 48.dp, maxWidth = 48.dp)
            .clickable(onClick = { retry() })
            .wrapContentSize()
            .padding(start = 15.dp)
            .size(30.dp, 30.dp)
            .solidBorder(
                10.dp,
                0.dp,
                12.dp,
                Color(0x0F000000),
                Color.White,
                CircleShape
            )
            .padding(5.dp)
        Surface(
            shape = CircleShape,
            modifier = m,
            content = {
                Image(
                    painter = painterResource(id = R.drawable.icon_black_back),
                    contentDescription = null,

                    modifier = Modifier.size(13.dp)
                )
            }
        )
        // The weighted spacer pushes the report and regenerate controls to the end of the row.
        Spacer(Modifier.weight(1f))
        // The flag is true in state 0, or in state 1 only on windows at least 600dp wide; the end
        // gap is 20dp in state 0 and 50dp otherwise.
        ReportTextButton(
            modifier = Modifier.padding(end = if (state == 0) 20.dp else 50.dp),
            (state == 0) || isAtLeastMedium
        )
        Row(
            modifier = Modifier
                .padding(end = 15.dp)
                .requiredSizeIn(minHeight = 48.dp)
                .clickable {
                    // qview is suspending, so it runs in the composition's scope. Processing
                    // starts only when it returns true, and the launch is cancelled if the header
                    // leaves composition.
                    scope.launch {

                        if (qview()) {
                            model.startProcessing(context = context)
                        }
                    }
                },
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
        ) {
            Text(text = stringResource(R.string.ai_generate_again), color = Color(0xFF3D73FF))
        }
    }
}

/**
 * The image view is remembered per context and attached once through ProxyView in the factory.
 * update then runs on each recomposition, swapping in the new bitmap or clearing the image when
 * bit is null.
 */
@Composable
fun previewResult(
    modifier: Modifier,
    bit: Bitmap?
) {
    val context = LocalContext.current
    val glImageView = remember(context) { ImageTransformView(context, false) }
    AndroidView(
        factory = { context: Context ->
            ProxyView(context).apply {
                proxy = glImageView
            }
        },
        modifier = modifier,
        update = { view ->
            if (bit != null) {
                glImageView.image = ImageWrapper.fromBitmap(bit)
            } else {
                glImageView.image = null
            }
        }
    )

}


/**
 * Preview with a 640×960 solid red bitmap stored as the model's result, so both layout states can
 * be inspected without generating an image.
 */
@Preview(heightDp = 720, locale = "zh", widthDp = 1152)
@Composable
fun paintingGalleryPreview() {
    val viewModel = viewModel<PaintingGalleryViewModel>()

    viewModel.isProcessing.value = true
    viewModel.resultCode = 0
    viewModel.setResult(Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.Red.toArgb())
    })

    // The trailing lambda is qview, which always allows regeneration in the preview.
    paintingGallery(viewModel, {}, {}) { true }

}

/**
 * Called from the export button's click handler on the UI thread; the loading indicator is shown
 * before the save coroutine starts.
 */
fun exportArtwork(
    scope: CoroutineScope,
    model: PaintingGalleryViewModel,

) {
    LogUtils2.e3("export====>")
    MessageBus.INSTANCE.showLoad(null, true)
    // saveResult is launched on the main dispatcher, inside the scope the caller passes in, so
    // cancelling that scope also ends the export.
    val job = scope.launch(Dispatchers.Main) {
        model.saveResult()
    }
    // invokeOnCompletion runs on normal completion, on failure and on cancellation, so every start
    // is matched by a finish. This also holds when model.resultBitmap is null and nothing is saved.
    job.invokeOnCompletion {

        MessageBus.INSTANCE.hideLoad()
    }
}
