/*
 * Composes a bottom panel around a HairGenerator. AiHairBottom wraps AiHairBottomContent in a
 * theme. The content reports its root bounds, shows the style list and, depending on whether i1 is
 * 1, shows a color row, a color grid or a white customizing box, each animated in and out
 * vertically. Style-list and customizing-menu actions share one remembered CooldownGate: a handler
 * that fails tryAcquire returns at once, otherwise it launches a Main-dispatcher coroutine on the
 * lifecycle scope and releases the gate when that job completes. The inline helpers at the end
 * launch jobs, report them to a callback and attach completion handlers, optionally after a
 * suspend check.
 */
package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.telsatec.aihair.style.CustomizingData
import com.telsatec.aihair.ui.LandscapeCustomizingHairStyleColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Horizontal color picker shown above the style list when i1 is not 1; a pick launches a coroutine
 * whose job goes to function and whose completion goes to function1.
 */
@Composable
internal fun AnimatedVisibilityScope.AnimatedBottomPanel(
    hairGenerator: HairGenerator,
    function: (Job?) -> Unit,
    function1: (Throwable?) -> Unit
) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Remembered with no key, so the presets are read once for the composable's lifetime and
        // are not reloaded if the context changes.
        val list = remember { HairColorPresets.getPresetsWithResources(context) }
        // Keyed on the selected result, so a new selection discards any locally picked color and
        // reseeds it from that result's color, or Color.Unspecified when nothing is selected.
        val state =
            remember(hairGenerator.selectedResult) {
                mutableStateOf(
                    hairGenerator.selectedResult?.color ?: Color.Unspecified
                )
            }
        val scope1 = rememberCoroutineScope()
        val state1 = rememberLazyListState()
        val selectedResult = hairGenerator.selectedResult
        // LaunchedEffect restarts on each change of the selection, cancelling the previous run
        // before ScrollToTopSuspend runs again on the row's list state.
        LaunchedEffect(selectedResult) { ScrollToTopSuspend(state1) }
        val d1 = hairGenerator.imageLoader
        val t = state.value
        // The argument order swaps here: scrollToSelectedItem names its completion handler first,
        // so function1 (the Throwable callback) fills that slot and function (the Job callback)
        // fills the next.
        val onSelect: (TimedIconSpec?) -> Unit = { colorOption ->
            scrollToSelectedItem(scope1, function1, function, hairGenerator, list, state1, state, colorOption)
        }
        // The row receives the color's packed bits as a Long rather than a Color, so matching
        // against presets works on raw values.
        AiHairColorRow(d1, state1, list, t.value.toLong(), onSelect)
    }
}

/**
 * Editing is allowed only while the free trial is active and the generator is neither loading nor
 * busy; all three must hold.
 */
private fun isEditable(mq1: HairGenerator): Boolean =
    mq1.isFreeTrialActive && !mq1.isLoading && !mq1.isBusy

/**
 * White container for the customizing menu, shown only when i1 is 1 and isLoading is set. Each tab
 * pick goes through onTabSelected with the shared gate.
 */
@Composable
internal fun AnimatedVisibilityScope.WhiteCustomizingBox(
    hairGenerator: HairGenerator,
    i1: Int,
    gate: CooldownGate,
    scope: LifecycleCoroutineScope,
    context: Context,
    function: (Job?) -> Unit,
    function1: (Throwable?) -> Unit,
    function2: () -> Boolean,
    function3: suspend (Int) -> Boolean
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        val data = hairGenerator.customizingData
        val onSelect: (HairResult) -> Unit = { hairResult ->
            onTabSelected(
                gate,
                scope,
                context,
                hairGenerator,
                function,
                function1,
                function2,
                function3,
                hairResult
            )
        }
        LandscapeCustomizingMenu(data, i1, onSelect)
    }
}

/**
 * Handles a style pick. It takes the gate, clears isLoading, and either reverts to the original on
 * null or runs UnlockTipCoroutine in a coroutine that frees the gate when it ends.
 */
internal fun onItemSelected(
    gate: CooldownGate,
    hairGenerator: HairGenerator,
    scope: LifecycleCoroutineScope,
    context: Context,
    function: (Job?) -> Unit,
    function1: (Throwable?) -> Unit,
    function2: () -> Boolean,
    function3: suspend (Int) -> Boolean,
    hairResult: HairResult?
) {
    if (!gate.tryAcquire()) return
    // Clears the loading flag before the selection is processed; when it is already false nothing
    // changes.
    if (hairGenerator.isLoading) {
        hairGenerator.isLoading = false
    }
    // No coroutine is launched on this path, so the gate must be released here by hand or it would
    // stay held.
    if (hairResult == null) {
        hairGenerator.revertToOriginal()
        gate.release()
        return
    }
    // invokeOnCompletion fires on normal finish, failure and cancellation alike, so the gate is
    // released however UnlockTipCoroutine ends.
    scope.launch(Dispatchers.Main) {
        UnlockTipCoroutine(hairResult, context, hairGenerator, scope, function, function1, function2, function3)
    }.invokeOnCompletion { e1: Throwable? -> releaseLockOnError(gate, e1) }
}

/**
 * Releases the gate whatever the outcome; e1 is ignored.
 */
private fun releaseLockOnError(gate: CooldownGate, e1: Throwable?) {
    gate.release()
}

/**
 * Passes the element's bounds in root coordinates to the caller on every global layout change.
 */
private fun reportBounds(
    function: (Rect) -> Unit,
    coordinates: LayoutCoordinates
) {
    function(coordinates.boundsInRoot())
}

/**
 * Handles a toggle from the style list: under the gate it runs UnlockTipWithRetryCoroutine with
 * the toggle flag z and the result, then frees the gate on completion.
 */
private fun onToggleItem(
    gate: CooldownGate,
    scope: LifecycleCoroutineScope,
    context: Context,
    hairGenerator: HairGenerator,
    function: (Job?) -> Unit,
    function1: (Throwable?) -> Unit,
    function2: () -> Boolean,
    function3: suspend (Int) -> Boolean,
    z: Boolean,
    hairResult: HairResult?
) {
    if (!gate.tryAcquire()) return
    scope.launch(Dispatchers.Main) {
        UnlockTipWithRetryCoroutine(
            context,
            z,
            hairGenerator,
            hairResult,
            scope,
            function,
            function1,
            function2,
            function3
        )
    }.invokeOnCompletion { e1: Throwable? -> releaseLockOnCancel(gate, e1) }
}

/**
 * Same behavior as releaseLockOnError: always releases, ignores the cause.
 */
private fun releaseLockOnCancel(gate: CooldownGate, e1: Throwable?) {
    gate.release()
}

/**
 * Same behavior again; used by onTabSelected.
 */
private fun releaseLockOnComplete(gate: CooldownGate, e1: Throwable?) {
    gate.release()
}

/**
 * Launches ScrollToItemSuspend in the given scope with the picked option, and hands the job's
 * completion cause to function.
 */
private fun scrollToSelectedItem(
    scope: CoroutineScope,
    function: (Throwable?) -> Unit,
    function1: (Job?) -> Unit,
    hairGenerator: HairGenerator,
    list: List<TimedIconSpec>,
    state: LazyListState,
    state1: MutableState<Color>,
    colorOption: TimedIconSpec?
) {
    scope.launch {
        ScrollToItemSuspend(function1, hairGenerator, colorOption, list, state, scope, state1)
    }.invokeOnCompletion(function)
}

/**
 * True when a result is selected and the generator is not loading; for example, a selection made
 * while isLoading is true gives false.
 */
private fun hasSelectedItem(hairGenerator: HairGenerator): Boolean =
    !hairGenerator.isLoading && hairGenerator.selectedResult != null

/**
 * Body of the bottom panel. Its layout mode comes from i1, and its single gate is shared by every
 * handler that edits the generator.
 */
@Composable
internal fun AiHairBottomContent(
    i1: Int,
    function: (Rect) -> Unit,
    hairGenerator: HairGenerator,
    function1: (Job?) -> Unit,
    function2: (Throwable?) -> Unit,
    function3: () -> Boolean,
    function4: suspend (Int) -> Boolean
) {
    // i1 equal to 1 selects the grid and customizing-box layout; every other value selects the row
    // layout.
    val z = i1 == 1
    Column(
        modifier = Modifier
            .consumeOtherPointers()
            .onGloballyPositioned(reportBounds@{ reportBounds(function, it) })
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start
    ) {
        // Remembered without keys, so it keeps reading the HairGenerator passed on first
        // composition.
        val state = remember { derivedStateOf { hasSelectedItem(hairGenerator) } }
        // Row panel visibility: for i1 = 0 with a selection and not loading, z1 is true; for i1 =
        // 1 it is always false.
        val z1 = state.value && !z
        AnimatedVisibility(
            visible = z1,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            AnimatedBottomPanel(hairGenerator, function1, function2)
        }
        val state1 = remember { derivedStateOf { isEditable(hairGenerator) } }
        val context = LocalContext.current
        val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope
        // One gate per composition of this panel; every handler below and the customizing box all
        // try this same instance.
        val gate = remember { CooldownGate(100L) }
        val state2 = hairGenerator.listState
        val d1 = hairGenerator.imageLoader
        val list = hairGenerator.defaultResults
        val list1 = hairGenerator.results
        val selectedResult = hairGenerator.selectedResult
        val data = hairGenerator.customizingData
        val z3 = hairGenerator.isLoading
        // Sets isLoading to the given flag only when the gate can be taken, and releases it right
        // away; when tryAcquire fails the call is dropped.
        val function5: (Boolean) -> Unit = remember(gate, hairGenerator) {
            { isSelected ->
                if (gate.tryAcquire()) {
                    hairGenerator.isLoading = isSelected
                    gate.release()
                }
            }
        }
        // Remembered on all captured values, so the style list receives the same lambda instance
        // until one of them changes.
        val function6: (Boolean, HairResult?) -> Unit = remember(
            gate,
            hairGenerator,
            lifecycleScope,
            context,
            function1,
            function2,
            function3,
            function4
        ) {
            { z2, hairResult ->
                onToggleItem(
                    gate,
                    lifecycleScope,
                    context,
                    hairGenerator,
                    function1,
                    function2,
                    function3,
                    function4,
                    z2,
                    hairResult
                )
            }
        }
        // Built the same way as function6, but routes to onItemSelected.
        val function7: (HairResult?) -> Unit = remember(
            gate,
            hairGenerator,
            lifecycleScope,
            context,
            function1,
            function2,
            function3,
            function4
        ) {
            { hairResult ->
                onItemSelected(
                    gate,
                    hairGenerator,
                    lifecycleScope,
                    context,
                    function1,
                    function2,
                    function3,
                    function4,
                    hairResult
                )
            }
        }
        val v = state1.value
        // Remembering the bound reference keeps a single instance across recompositions instead of
        // a new one each time.
        val o7 = remember(hairGenerator) { hairGenerator::clearFreeTrial }
        AiHairStyleList(
            state2,
            d1,
            list,
            list1,
            selectedResult,
            data,
            z3,
            z,
            function5,
            function6,
            function7,
            v,
            o7
        )
        // Grid panel uses the same selection test as the row but only when i1 is 1, so at most one
        // of the two is visible.
        AnimatedVisibility(
            visible = z && state.value,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            AnimatedGridPanel(hairGenerator, function1, function2)
        }
        // For i1 = 1, the customizing box appears whenever isLoading is true, which function5 and
        // onItemSelected both change.
        val z7 = z && hairGenerator.isLoading
        AnimatedVisibility(
            visible = z7,
            enter = expandVertically(),
            exit = shrinkVertically()
        ) {
            WhiteCustomizingBox(
                hairGenerator,
                i1,
                gate,
                lifecycleScope,
                context,
                function1,
                function2,
                function3,
                function4
            )
        }
    }
}

/**
 * Launches ApplyColorCoroutine with the picked option and the color state, then hands the
 * completion cause to function.
 */
private fun scrollToCurrentGridItem(
    scope: LifecycleCoroutineScope,
    function: (Throwable?) -> Unit,
    function1: (Job?) -> Unit,
    hairGenerator: HairGenerator,
    state: MutableState<Color>,
    colorOption: TimedIconSpec?
) {
    scope.launch {
        ApplyColorCoroutine(function1, hairGenerator, colorOption, state)
    }.invokeOnCompletion(function)
}

/**
 * Grid counterpart of AnimatedBottomPanel. It adds a white wrap-content background and launches
 * color picks on the lifecycle scope instead of a remembered coroutine scope.
 */
@Composable
internal fun AnimatedVisibilityScope.AnimatedGridPanel(
    hairGenerator: HairGenerator,
    function: (Job?) -> Unit,
    function1: (Throwable?) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        val context = LocalContext.current
        val list = remember { HairColorPresets.getPresetsWithResources(context) }
        val state =
            remember(hairGenerator.selectedResult) {
                mutableStateOf(
                    hairGenerator.selectedResult?.color ?: Color.Unspecified
                )
            }
        val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope
        val state1 = rememberLazyGridState()
        val selectedResult = hairGenerator.selectedResult
        // Restarts on each selection change, so ScrollGridToTopCoroutine runs again for the new
        // result.
        LaunchedEffect(selectedResult) { ScrollGridToTopCoroutine(state1) }
        val d1 = hairGenerator.imageLoader
        val w = state.value
        // As in the row, the Throwable callback goes into the completion slot and the Job callback
        // into the next.
        val onSelect: (TimedIconSpec?) -> Unit = { colorOption ->
            scrollToCurrentGridItem(
                lifecycleScope,
                function1,
                function,
                hairGenerator,
                state,
                colorOption
            )
        }
        AiHairColorGrid(d1, state1, list, w.value.toLong(), onSelect)
    }
}

/**
 * Handles a customizing-menu pick. The gate guards it and is released when
 * ApplyCustomizingCoroutine's job completes for any reason.
 */
private fun onTabSelected(
    gate: CooldownGate,
    scope: LifecycleCoroutineScope,
    context: Context,
    hairGenerator: HairGenerator,
    function: (Job?) -> Unit,
    function1: (Throwable?) -> Unit,
    function2: () -> Boolean,
    function3: suspend (Int) -> Boolean,
    hairResult: HairResult
) {
    if (!gate.tryAcquire()) return
    scope.launch(Dispatchers.Main) {
        ApplyCustomizingCoroutine(context, hairGenerator, hairResult, scope, function, function1, function2, function3)
    }.invokeOnCompletion { e1: Throwable? -> releaseLockOnComplete(gate, e1) }
}

/**
 * Public entry point. It reorders the callbacks into AiHairBottomContent's parameter order; i1
 * defaults to 0, the row layout.
 */
@Composable
fun AiHairBottom(
    hairGenerator: HairGenerator,
    function: (Job?) -> Unit,
    function1: (Throwable?) -> Unit,
    function2: (Rect) -> Unit,
    function3: () -> Boolean,
    function4: suspend (Int) -> Boolean,
    i1: Int = 0
) {
    AiCoreComposeTheme { AiHairBottomContent(i1, function2, hairGenerator, function, function1, function3, function4) }
}

/**
 * Forwards directly to LandscapeCustomizingHairStyleColor with the same arguments.
 */
@Composable
fun LandscapeCustomizingMenu(
    data: com.telsatec.aihair.style.CustomizingData,
    i1: Int = 0,
    function: (HairResult) -> Unit
) {
    LandscapeCustomizingHairStyleColor(data, i1, function)
}

/** Launches [block], reports the job (or null when not tracked) and attaches the completion handler. */
inline fun launchTrackedJob(
    scope: CoroutineScope,
    trackJob: Boolean,
    onJob: (Job?) -> Unit,
    noinline onCompletion: (Throwable?) -> Unit,
    crossinline block: suspend () -> Unit
) {
    // The job is started before onJob sees it; invokeOnCompletion still runs the handler
    // immediately if the job has already finished.
    val job = scope.launch { block() }
    // With trackJob false the caller receives null and cannot cancel the job through onJob.
    onJob(if (trackJob) job else null)
    job.invokeOnCompletion(onCompletion)
}

/** Runs [block]; when [checkFirst] and [shouldCheck] hold, [block] only runs if [check] succeeds. */
inline fun launchAfterCheck(
    scope: CoroutineScope,
    checkFirst: Boolean,
    shouldCheck: () -> Boolean,
    crossinline check: suspend () -> Boolean,
    crossinline block: suspend () -> Unit
) {
    // shouldCheck is evaluated only when checkFirst is true; with checkFirst false it is never
    // called.
    if (checkFirst && shouldCheck()) {
        scope.launch {
            if (check()) {
                block()
            }
        }
        // The return keeps the unchecked launch below from also running; without it block would
        // run twice.
        return
    }
    scope.launch { block() }
}

/**
 * Produces a value for [result] and hands it to [consume] in a new job. The job is reported
 * unless the result is already ready; if [shouldCheck] holds, [check] must succeed first.
 */
inline fun launchWithResult(
    scope: CoroutineScope,
    flag: Boolean,
    result: HairResult?,
    crossinline onJob: (Job?) -> Unit,
    noinline onCompletion: (Throwable?) -> Unit,
    shouldCheck: () -> Boolean,
    crossinline check: suspend () -> Boolean,
    crossinline produce: suspend (HairResult?, Boolean) -> Int,
    crossinline consume: suspend (Int) -> Unit
) {
    // start is a plain lambda, which is why onJob and consume must be crossinline. A cached,
    // non-null result gives trackJob false, so onJob gets null.
    val start = {
        val trackJob = !(result != null && result.isCached())
        val job = scope.launch { consume(produce(result, flag)) }
        onJob(if (trackJob) job else null)
        job.invokeOnCompletion(onCompletion)
    }
    // With no check needed, the job is launched and reported synchronously before this function
    // returns.
    if (!shouldCheck()) {
        start()
        return
    }
    // The check runs in its own coroutine, and start then launches a second job in scope. That
    // second job is the one reported and watched, not the checking coroutine.
    scope.launch {
        if (check()) {
            start()
        }
    }
}
