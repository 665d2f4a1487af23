/*
 * Builds a header bar in which a back button and a submit button sit on either side of a middle
 * group of undo, redo, reset and compare icons. The middle group is a trailing row in landscape
 * and a weighted, shadowed strip in portrait. StackHead derives layout values from
 * StackHeadConfig, creates a LoadingTaskRunner, and passes both, with the BaseLoadingState, down
 * through AdaptiveHeadContent. Each icon reads its own observable flag of the state to choose its
 * drawable and whether it is clickable. Clicks go through launch helpers that return early while
 * state.isActive() is true and otherwise hand a state call to runner.launchTask.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import com.ralbenex.commont.base.dialog.ResetTipDialog
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import kotlin.Lazy

@Composable
fun AdaptiveHeadContent(rowScope: RowScope, headConfig: StackHeadConfig, state: BaseLoadingState, runner: LoadingTaskRunner) {
    CircleShadowButton(
        size = headConfig.circleRadius,
        padding = headConfig.contentPadding,
        icon = R.drawable.icon_black_back,
        onClick = { launchBack(state, runner) },
    )
    if (headConfig.isLandscape) {
        LandscapeMiddleContent(rowScope, headConfig, state, runner)
    } else {
        PortraitMiddleContent(rowScope, headConfig, state, runner)
    }
    CircleShadowButton(
        size = headConfig.circleRadius,
        padding = headConfig.contentPadding,
        icon = R.drawable.ic_photo_submit,
        onClick = { launchSubmit(state, runner) },
    )
}

@Composable
fun StackHead(
    modifier: Modifier,
    orientation: Int,
    paddingValues: PaddingValues,
    loadingState: BaseLoadingState,
    callback: StackHeadCallback? = null,
) {
    val headConfig = rememberStackHeadConfig(orientation, paddingValues)
    val coroutineScope = rememberCoroutineScope()
    // Keyed on both scope and callback, so a new callback produces a new runner; otherwise the
    // same runner survives recompositions.
    val stackRunner = remember(coroutineScope, callback) {
        // The nullable callback becomes the runner's dialogHost, so a StackHead without a callback
        // still gets a runner, just with no host.
        LoadingTaskRunner(scope = coroutineScope, dialogHost = callback)
    }
    Column(
        modifier = modifier
            .then(headConfig.backgroundModifier)
            .then(headConfig.columnPaddingModifier)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = headConfig.contentPaddingModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AdaptiveHeadContent(
                rowScope = this,
                headConfig = headConfig,
                state = loadingState,
                runner = stackRunner,
            )
        }
        if (headConfig.showDivider) {
            HorizontalDivider(
                modifier = Modifier.padding(top = 8.dp),
                color = Color(603979776),
            )
        }
    }
}

@Preview(
    device = "spec:parent=pixel_5,orientation=landscape"
)
@Composable
fun StackHeadPreview() {
    val uiState = rememberAdaptiveUiValuesState()
    // NoOpHandler stands in for the state, and no callback is given, so the runner is built with a
    // null dialog host.
    val stackHeadState = NoOpHandler();
    StackHead(
        modifier = Modifier,
        orientation = uiState.value.toInt(),
        paddingValues = PaddingValues.Zero,
        loadingState = stackHeadState,
    )
}

@Composable
fun ComparedItem(modifier: Modifier = Modifier, state: BaseLoadingState, size: Dp = 15.dp, padding: Dp = 5.dp) {
    val valueRes = if (state.loading.value) {
        R.drawable.ic_photo_compared_selected
    } else {
        R.drawable.ic_photo_compared_unselected
    }
    Image(
        painter = painterResource(id = valueRes),
        contentDescription = null,
        modifier = modifier
            .size(size * 2)
            .pointerInput(state) {
                detectTapGestures(onPress = {
                    if (state.loading.value) {
                        state.enableIfNotEnabled()
                        // Suspends until the finger lifts or the gesture is cancelled;
                        // disableLoadingIfActive then runs in both cases, so the enable step is
                        // undone whenever the press ends.
                        tryAwaitRelease()
                        state.disableLoadingIfActive()
                    }
                })
            }.padding(padding)
    )
}

@Composable
fun LandscapeMiddleContent(
    rowScope: RowScope, headConfig: StackHeadConfig, state: BaseLoadingState, runner: LoadingTaskRunner
) = with(rowScope) {
    // The weighted spacer takes all free width, pushing the four icons to the end of the row, next
    // to the submit button.
    Spacer(
        modifier = Modifier.weight(1f)
    )
    // One modifier instance is reused for every icon, so each gets the same 18.dp end gap and
    // shadow.
    val shadowModifier = Modifier.padding(end = 18.dp).withShadow()
    UndoItem(shadowModifier, state, runner, headConfig.circleRadius, headConfig.contentPadding)
    RedoItem(shadowModifier, state, runner, headConfig.circleRadius, headConfig.contentPadding)
    ResetItem(shadowModifier, state, runner, headConfig.circleRadius, headConfig.contentPadding)
    ComparedItem(shadowModifier, state, headConfig.circleRadius, headConfig.contentPadding)
}

@Composable
fun PortraitMiddleContent(
    rowScope: RowScope, headConfig: StackHeadConfig, state: BaseLoadingState, runner: LoadingTaskRunner
) {
    // The weight makes this strip fill the width between the two circle buttons. Its height is
    // 30.dp, equal to a 15.dp item doubled. The outer 18.dp horizontal padding sits outside the
    // shadow, and the inner 20.dp sits inside it.
    val sharedModifier = rowScope.run { Modifier.weight(1f) }.height(height = (15 * 2).dp)
            .padding(horizontal = (9 * 2).dp)
        .withShadow().padding(horizontal = 10.dp.times(2))
    Row(
        modifier = sharedModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        UndoItem(state = state, runner = runner, size = headConfig.circleRadius, padding = headConfig.contentPadding)
        RedoItem(state = state, runner = runner, size = headConfig.circleRadius, padding = headConfig.contentPadding)

        ResetItem(state = state, runner = runner, size = headConfig.circleRadius, padding = headConfig.contentPadding)
        ComparedItem(state = state, size = headConfig.circleRadius, padding = headConfig.contentPadding)
    }
}

fun launchBack(state: BaseLoadingState, runner: LoadingTaskRunner) {
    // A tap while the state is active is dropped rather than queued; every launch helper below,
    // and showResetTip, follows the same guard.
    if (state.isActive()) return
    runner.launchTask { state.back() }
}

fun launchUndo(state: BaseLoadingState, runner: LoadingTaskRunner) {
    if (state.isActive()) return
    runner.launchTask { state.load() }
}

fun showResetTip(state: BaseLoadingState, dialogLazy: Lazy<ResetTipDialog>) {
    if (state.isActive()) return
    // Reading value builds the dialog on the first tap only; later taps show the same instance.
    dialogLazy.value.show()
}

fun launchRedo(state: BaseLoadingState, runner: LoadingTaskRunner) {
    if (state.isActive()) return
    runner.launchTask { state.refresh() }
}

fun launchSubmit(state: BaseLoadingState, runner: LoadingTaskRunner) {
    if (state.isActive()) return
    runner.launchTask { state.submit() }
}

@Composable
fun UndoItem(modifier: Modifier = Modifier,state: BaseLoadingState,runner: LoadingTaskRunner,size: Dp = 15.dp,padding: Dp = 5.dp,){
    val undoResId = if (state.loadingFlag.value) {
        R.drawable.ic_photo_redo_selected
    } else {
        R.drawable.ic_photo_redo_unselected
    }
    undoResId.let { resId ->
        Image(
            painter = painterResource(id = resId),
            contentDescription = null,
            modifier = modifier
                .clickable(enabled = state.loadingFlag.value) { launchUndo(state, runner) }
                .size(size * 2)
                .padding(padding)
        )
    }

}

@Composable
fun RedoItem(modifier: Modifier = Modifier, state: BaseLoadingState, runner: LoadingTaskRunner, size: Dp = 15.dp, padding: Dp = 5.dp) {
    val redoResId = if (state.pendingFlag.value) {
        R.drawable.ic_photo_redo_selected
    } else {
        R.drawable.ic_photo_redo_unselected
    }
    redoResId.let { resId ->
        Image(
            painter = painterResource(id = resId),
            contentDescription = null,
            modifier = modifier
                .clickable(enabled = state.pendingFlag.value) { launchRedo(state, runner) }
                .size(size * 2)
                .padding(padding).scale(-1f, 1f)
        )
    }
}

@Composable
fun ResetItem(modifier: Modifier = Modifier, state: BaseLoadingState, runner: LoadingTaskRunner, size: Dp = 15.dp, padding: Dp = 5.dp) {
    val imageViewRes = if (state.busy.value) {
        R.drawable.ic_photo_reset_selected
    } else {
        R.drawable.ic_photo_reset_unselected
    }
    val rootView = LocalView.current
    // Remembered per view, and lazy, so no dialog is built until reset is tapped and it is rebuilt
    // only if LocalView changes.
    val resetDialog = remember(rootView) {
        lazy {
            ResetTipDialog(rootView.context)
                .setOnConfirm { resetEditing(runner, state) }
                .also { it.setCanceledOnTouchOutside(false) }
        }
    }
    Image(painter = painterResource(id = imageViewRes),
        contentDescription = null,
        modifier = modifier
            .clickable(enabled = state.busy.value) { showResetTip(state, resetDialog) }
            .size(size * 2)
            .padding(padding))
}

// 执行重置
internal fun resetEditing(runner: LoadingTaskRunner, state: BaseLoadingState) {
    // This is the only launch path here that calls dismissDialogOnComplete, and it runs before
    // launchTask starts the sync.
    runner.dismissDialogOnComplete()
    runner.launchTask { state.sync() }
}

