/*
 * Builds a bottom area whose AnimatedContent switches between a navigation menu and the panel of
 * the current controller, sliding each in from and out to the bottom. While the controller panel
 * is shown, a PhotoFixView is found in the view tree and given that controller as its display
 * controller. The panel's enter and exit transition states are forwarded to the controller as
 * beginScale/endScale and beginPan/endPan calls, with the sizes that the SizeTransform records in
 * a shared Ref. NavigationContent also applies a pending selection held in ImageFixFragment.type
 * once, through applySelectedController, and then clears it. Debug output goes through logD, which
 * keeps Logger3's caller depth and offset intact.
 */
package com.ralbenex.newphotofix.ui

import android.view.View
import android.view.ViewGroup

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterExitState
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.snap
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntSize

import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.newphotofix.ImageFixFragment
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.controller.background.BackgroundController
import com.ralbenex.newphotofix.controller.liquify.LiquifyController
import com.ralbenex.newphotofix.ui.controller.adjust.Adjust
import com.ralbenex.newphotofix.ui.controller.background.Background
import com.ralbenex.newphotofix.ui.controller.focus.Focus

import kotlin.collections.ArrayDeque

import kotlinx.coroutines.flow.onCompletion

import unnamed.AdjustController
import unnamed.AppFeatures
import unnamed.BaseImageFixController
import unnamed.BottomNavigation
import unnamed.ColorPicker2
import unnamed.Correction
import unnamed.CorrectionFragment
import unnamed.Crop
import unnamed.CropPageView
import unnamed.Drawing
import unnamed.ColorAdjustFragment
import unnamed.EditToolPanel
import unnamed.FocusPhotoFixFragment
import unnamed.ImageDrawFragment
import unnamed.LightSourceFragment
import unnamed.LightSourcePanel
import unnamed.LiquifyScreen
import unnamed.Logger3
import unnamed.MaskViewModel
import unnamed.OptimizationScene
import unnamed.OverLayer
import unnamed.PaletteController
import unnamed.PhotoFixToolsHelper
import unnamed.RightNavigation
import unnamed.SmoothControl
import unnamed.SmoothFilterController
import unnamed.StickerFixController
import unnamed.Stickers
import unnamed.ToneCurve
import unnamed.ToneCurveController2
import unnamed.VignetteController
import unnamed.insetsBackground
import unnamed.navigationBackground
import unnamed.Optimization
import unnamed.Vignette

/**
 * Tag for the Logger3.error calls in ControllerAnimationObserve and for every logD message.
 */
private const val TAG = "ImageFixBottom"

/**
 * Root composable of the bottom area. When showMiddle is true it shows the controller panel and
 * its animation observer; otherwise it shows the navigation menu. Callers supply the current
 * controller lazily and map navigation indices to controllers; neither is resolved here.
 */
@Composable
fun ImageFixBottom(
    modifier: Modifier = Modifier,
    paletteController: ColorPicker2,
    currentController: () -> BaseImageFixController?,
    showMiddle: Boolean,
    showRight: Boolean,
    communityFilesHelper: PhotoFixToolsHelper?,
    navigateTo: (Boolean) -> Unit,
    navIndex2Controller: (Int) -> BaseImageFixController?,
) {

    // The holder is remembered outside AnimatedContent. The saved state under the two navigation
    // keys therefore survives while NavigationContent is out of composition during showMiddle, and
    // comes back when the menu returns.
    val saveableStateHolder = rememberSaveableStateHolder()

    // A Ref rather than a State, so writes from the SizeTransform do not cause recomposition. It
    // holds the (initial, target) sizes of the latest size change, and stays null until the first
    // one.
    val rootAreaSizeRef = remember { Ref<Pair<IntSize, IntSize>>() }
    // Passed on as the State<Int> selectIndex/navSelectIndex. NavigationContent picks
    // RightNavigation when its value is 1 and BottomNavigation for any other value.
    val adaptiveUiValues = rememberAdaptiveUiValuesState()



    // Keyed on a Ref that never changes identity, so the spec lambda is built once and reused for
    // every switch of showMiddle.
    val contentTransactionSpec: AnimatedContentTransitionScope<Boolean>.() -> ContentTransform =
        remember(rootAreaSizeRef) {
            {
                // The offset lambdas return the full height, so incoming content starts one full
                // height below and outgoing content ends one full height below. For a 300 px tall
                // panel that is a slide from y=300 to 0, and from 0 to 300.
                val total = (
                    // 统一使用垂直方向的滑动动画，不依赖 AnimatedContentTransitionScope 的便利函数
                    slideInVertically(initialOffsetY = { full -> full }) togetherWith
                        slideOutVertically(targetOffsetY = { full -> full })
                    ) using SizeTransform { full, target -> // 底部区域动画无需尺寸过渡
                        rootAreaSizeRef.value = Pair(full, target)
                        // The container size jumps straight to the target. The lambda runs only to
                        // capture the sizes that notifyController later hands to the controller.
                        snap() // 立即应用
                    }
                total
            }
        }

    // 底部根容器：根据 showMiddle 显示控制器或导航菜单
    AnimatedContent(
        showMiddle,
        modifier = modifier,
        transitionSpec = contentTransactionSpec,
        contentAlignment = Alignment.BottomCenter
    ) { showMiddle ->

        if (showMiddle) {
            // 中间层：渲染当前控制器的 UI 内容
            ControllerAnimationObserve(
                transition,
                currentController,
                rootAreaSizeRef
            )

            // Both composables sit in the same AnimatedContent slot, so the observer's transition
            // belongs to the content that ControllerContent draws.
            ControllerContent(
                adaptiveUiValues, currentController, paletteController
            )
        } else {
            // 底部层：标签式导航 + 内容渲染
            NavigationContent(
                adaptiveUiValues, saveableStateHolder, showRight, communityFilesHelper, navigateTo, navIndex2Controller
            )
        }
    }
}

/**
 * Draws the navigation menu over a background that covers the bottom navigation-bar inset. Each
 * layout gets its own saveable key, so the two layouts do not share saved state.
 */
@Composable
fun NavigationContent(
    navSelectIndex: State<Int>,
    saveableStateHolder: SaveableStateHolder,
    showRight: Boolean,
    communityFilesHelper: PhotoFixToolsHelper?,
    navigateTo: (Boolean) -> Unit,
    navIndex2Controller: (Int) -> BaseImageFixController?,
) {
    Box(
        modifier = Modifier
            .insetsBackground(
                WindowInsets.navigationBars.only(WindowInsetsSides.Bottom),
                navigationBackground()
            ),
    ) {
        // Switching navSelectIndex swaps providers: the other layout's state stays in
        // saveableStateHolder under its key rather than being discarded.
        if (navSelectIndex.value == 1) {
            saveableStateHolder.SaveableStateProvider("landscapeNavigationContent") {
                RightNavigation(
                    Modifier,
                    showRight,
                    communityFilesHelper,
                    navigateTo,
                    navIndex2Controller
                )
            }
        } else {
            saveableStateHolder.SaveableStateProvider("portraitNavigationContent") {
                BottomNavigation(
                    Modifier,
                    showRight,
                    communityFilesHelper,
                    navigateTo,
                    navIndex2Controller
                )
            }
        }
    }

    // Runs once each time the navigation content enters composition. It consumes the static
    // ImageFixFragment.type so the selection is applied only once. -1 is skipped, and faceMode is
    // passed as the sourceWidth argument.
    LaunchedEffect(Unit) {
        ImageFixFragment.type?.let {
            if (it == -1) return@let
            applySelectedController(it, navigateTo, navIndex2Controller, ImageFixFragment.faceMode)
        }
        // Both fields are cleared even when type was null or -1, so a later entry never replays
        // the same selection.
        ImageFixFragment.faceMode = null
        ImageFixFragment.type = null
    }

}

/**
 * Shows nothing while currentController() returns null. Otherwise it binds the controller to the
 * PhotoFixView and draws its panel and palette on a white background behind the navigation bar.
 */
@Composable
fun ControllerContent(
    selectIndex: State<Int>,
    currentController: () -> BaseImageFixController?,
    paletteController: ColorPicker2,
) {
    currentController()?.let { controller ->
        SetDisplayController(controller)

        // The insets are drawn as background and then consumed, so children measuring
        // navigation-bar insets inside this Box see none and do not pad twice.
        val navigationBarsPadding =
            WindowInsets.navigationBars
        Box(
            modifier = Modifier
                .insetsBackground(navigationBarsPadding, Color.White)
                .consumeWindowInsets(navigationBarsPadding),
        ) {
            // PickController and PaletteLayout share the Box, so the palette is laid out over the
            // tool panel in the same area.
            PickController(
                selectIndex, controller, modifier = Modifier
            )

            // Controllers that are not a PaletteController pass null here.
            PaletteLayout(
                selectIndex.value,
                controller as? PaletteController,
                paletteController
            )
        }
    }
}

// region 内部函数拆分

@Composable
fun SetDisplayController(
    controller: BaseImageFixController
) {
    // Only the view at first composition is used: the remember below has no key, so a later change
    // of LocalView does not trigger a new lookup.
    val rootView = LocalView.current

    // 只在首次组合时查找 PhotoFixView 并缓存结果
    val cachedFixView = remember {
        findFixViewOrFallback(rootView)
    }

    // 将当前控制器设置到找到的 PhotoFixView 上；退出时清除
    DisposableEffect(controller) {
        // Keyed on controller: when it changes, Compose runs the old effect's onDispose, which
        // sets null, before this block sets the new controller. The view therefore never holds a
        // stale controller after a swap.
        val fixView = cachedFixView
        fixView?.displayController = controller

        logD {
            "setDisplayController: ${controller.getSavedKey()}, fixView: $fixView"
        }
        onDispose {
            logD {
                "clearDisplayController: ${controller.getSavedKey()}, fixView: $fixView"
            }
            fixView?.displayController = null
        }
    }
}

/**
 * Dispatches on the controller's runtime type; the first matching branch wins, and an unlisted
 * type renders nothing. BackgroundController takes modifier before controller, unlike the other
 * panels.
 */
@Composable
fun PickController(
    selectIndex: State<Int>,
    controller: BaseImageFixController,
    modifier: Modifier
) {
    when (controller) {
        is AdjustController -> Adjust(selectIndex, controller, modifier)
        is LiquifyController -> LiquifyScreen(selectIndex, controller, modifier)
        is SmoothFilterController -> SmoothControl(selectIndex, controller, modifier)
        is FocusPhotoFixFragment -> Focus(selectIndex, controller, modifier)
        is LightSourceFragment -> LightSourcePanel(selectIndex, controller, modifier)
        is ColorAdjustFragment -> EditToolPanel(selectIndex, controller, modifier)
        is ImageDrawFragment -> Drawing(selectIndex, controller, modifier)
        is VignetteController -> Vignette(selectIndex, controller, modifier)
        is MaskViewModel -> OverLayer(selectIndex, controller, modifier)
        is ToneCurveController2 -> ToneCurve(selectIndex, controller, modifier)
        is OptimizationScene -> Optimization(selectIndex, controller, modifier)
        is StickerFixController -> Stickers(selectIndex, controller, modifier)
        is CropPageView -> Crop(selectIndex, controller, modifier)
        is BackgroundController -> Background(selectIndex, modifier, controller)
        is CorrectionFragment -> Correction(selectIndex, controller, modifier)
        else -> {}
    }
}

/**
 * Watches the EnterExitState transition of the AnimatedContent child and maps its state pairs to
 * controller callbacks. The controller is read at call time, not at launch.
 */
@Composable
fun ControllerAnimationObserve(
    transition: Transition<EnterExitState>,
    currentController: () -> BaseImageFixController?,
    rootAreaSizeRef: Ref<Pair<IntSize, IntSize>>,
) {

    // The effect is keyed only on transition and is not restarted when the controller changes.
    // rememberUpdatedState lets it read the controller from the latest recomposition.
    val stateCollector = rememberUpdatedState(currentController())

    // 监听过渡状态变化，在进入/退出动画开始和结束时通知当前控制器
    LaunchedEffect(transition) {
        // Emits the pair each time either state changes. Entry gives PreEnter→Visible
        // (beginScale), then Visible→Visible (endScale); exit gives Visible→PostExit (beginPan),
        // then PostExit→PostExit (endPan).
        snapshotFlow { transition.currentState to transition.targetState }
            .onCompletion {
                Logger3.error(TAG, "控制器退出动画结束")
                notifyController(stateCollector, rootAreaSizeRef) { controller, initialSize, targetSize ->
                    controller.endPan(initialSize, targetSize)
                }
            }
            .collect { (currentState, targetState) ->
                logD {
                    "transition state changed, current: $currentState, target: $targetState, sizeRef: ${rootAreaSizeRef.value}, onCurrentController: ${stateCollector.value?.getSavedKey()}"
                }
                when (currentState) {
                    EnterExitState.PreEnter -> {
                        if (targetState == EnterExitState.Visible) {
                            Logger3.error(TAG, "控制器启动动画开始")
                            notifyController(stateCollector, rootAreaSizeRef) { controller, initialSize, targetSize ->
                                controller.beginScale(initialSize, targetSize)
                            }
                        }
                    }

                    EnterExitState.Visible -> {
                        if (targetState == EnterExitState.Visible) {
                            Logger3.error(TAG, "控制器启动动画结束")
                            notifyController(stateCollector, rootAreaSizeRef) { controller, initialSize, targetSize ->
                                controller.endScale(initialSize, targetSize)
                            }
                        } else if (targetState == EnterExitState.PostExit) {
                            Logger3.error(TAG, "控制器退出动画开始")
                            notifyController(stateCollector, rootAreaSizeRef) { controller, initialSize, targetSize ->
                                controller.beginPan(initialSize, targetSize)
                            }
                        }
                    }

                    EnterExitState.PostExit -> {
                        if (targetState == EnterExitState.PostExit) {
                            Logger3.error(TAG, "控制器退出动画结束")
                            notifyController(stateCollector, rootAreaSizeRef) { controller, initialSize, targetSize ->
                                controller.endPan(initialSize, targetSize)
                            }
                        }
                    }
                }
            }
    }
}

// 取当前控制器与记录的起止尺寸（缺省为 IntSize.Zero），控制器为空时不调用 block
inline fun notifyController(
    controllerState: State<BaseImageFixController?>,
    rootAreaSizeRef: Ref<Pair<IntSize, IntSize>>,
    block: (BaseImageFixController, IntSize, IntSize) -> Unit,
) {
    val controller = controllerState.value ?: return
    // Both sizes come from the Ref written by the SizeTransform; before any size change both are
    // IntSize.Zero.
    val initialSize = rootAreaSizeRef.value?.first ?: IntSize.Zero
    val targetSize = rootAreaSizeRef.value?.second ?: IntSize.Zero
    block(controller, initialSize, targetSize)
}

/**
 * Tries the fast id-based lookup first. In debug builds a miss throws through error(), so the
 * slower tree walk below runs only in other builds.
 */
fun findFixViewOrFallback(rootView: View): PhotoFixView? {
    val fixView = fastFindFixView(rootView)
    if (fixView != null) return fixView

    if (AppFeatures.isDebugBuildCached()) {
        error("无法通过 fastFindFixView 找到 PhotoFixView，请修改fastFindFixView 实现")
    }

    // 先向上找到 content 视图，再从该视图向下逐层查找 PhotoFixView
    var view: View? = rootView
    // Trails one step behind view during the upward walk, so after the loop it is the child of the
    // last View reached. At the start it equals rootView.
    var parentView: View? = rootView

    while (true) {
        when {
            view == null -> {
                view = parentView
                break
            }

            view is PhotoFixView -> {
                return view
            }

            // Stopping at the content view keeps the later search inside the activity content
            // instead of the whole window.
            view.id == android.R.id.content -> {
                break
            }

            // The parent is not a View here, so the search starts from the view visited one step
            // before this one, or from rootView if no step was taken.
            view.parent !is View -> {
                view = parentView
                break
            }

            else -> {
                parentView = view
                view = view.parent as View
            }
        }
    }

    // Used as a stack (addLast/removeLast), which makes the search depth-first.
    val searchQueue = ArrayDeque<View?>()
    searchQueue.addLast(view)

    while (searchQueue.isNotEmpty()) {
        val current = searchQueue.removeLast()

        if (current is PhotoFixView) {
            return current
        }

        if (current is ViewGroup) {
            // Children are pushed in reverse, so child 0 is popped first. With children A, B, C,
            // the whole subtree of A is searched before B.
            for (i in current.childCount - 1 downTo 0) {
                searchQueue.addLast(current.getChildAt(i))
            }
        }
    }
    return null
}

/**
 * Climbs parents to the view with id cl_root, then looks up pfv inside it and returns it only if
 * it is a PhotoFixView.
 */
fun fastFindFixView(rootView: View): PhotoFixView? {
    logD(rootView, rootView.parent) {
        "fastFindFixView: try to find PhotoFixView"
    }
    // Each step yields the parent until cl_root is reached (kept as the last element) or no View
    // parent exists. If cl_root is absent, the last element is the topmost View on the path.
    val clRoot = generateSequence(rootView) { view ->
        logD(rootView) {
            "fastFindFixView: checking view: ${view.javaClass.name}, id: ${view.id}"
        }
        if (view.id != R.id.cl_root) {
            view.parent as? View
        } else {
            null
        }
    }.lastOrNull() as? ViewGroup

    // clRoot is null only when the last element is not a ViewGroup. In that case the result below
    // is null as well.
    if (clRoot == null) {
        logD(rootView) {
            "fastFindFixView: cannot find cl_root parent"
        }
    }
    val view = clRoot?.findViewById<View>(R.id.pfv) as? PhotoFixView
    return view
}
// endregion 内部函数拆分

fun applySelectedController(
    navIndex: Int,
    navigateTo: (Boolean) -> Unit,
    navIndex2Controller: (Int) -> BaseImageFixController?,
    sourceWidth: Int? = null,
) {
    // An unmapped index returns without notifying any controller or calling navigateTo.
    val controller = navIndex2Controller(navIndex)
    if (controller == null) {
        return
    }
    // The controller is told about the selection before navigateTo(false) runs.
    controller.onSelectionChanged(sourceWidth)
    navigateTo(false)
}

// 仅在日志开启时输出调试日志；调用期间写入日志上下文的值，结束后若未被改动则恢复原值
private inline fun logD(vararg args: Any?, message: () -> String) {
    // Read before the enabled check. These are the values that are written back around the debug
    // call.
    val depth = Logger3.context().callerDepth()
    val offset = Logger3.context().callerOffset()
    if (Logger3.context().isEnabled()) {
        // The values read under the context lock are the ones restored afterwards. Since logD is
        // inline, message() is evaluated only inside this branch, so templates such as
        // getSavedKey() are not built when logging is off.
        val (previousDepth, previousOffset) = synchronized(Logger3.context()) {
            Logger3.context().callerDepth() to Logger3.context().callerOffset()
        }
        Logger3.context().setCallerDepth(depth)
        Logger3.context().setCallerOffset(offset)
        try {
            Logger3.debug(TAG, message(), *args)
        } finally {
            synchronized(Logger3.context()) {
                // The restore happens only if nobody changed depth or offset during the call;
                // otherwise the newer setting is kept.
                if (Logger3.context().callerDepth() == depth && Logger3.context().callerOffset() == offset) {
                    Logger3.context().setCallerDepth(previousDepth)
                    Logger3.context().setCallerOffset(previousOffset)
                }
            }
        }
    }
}
