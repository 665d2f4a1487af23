/*
 * Renders a control panel with a row of three delete-mode items, a size slider, an effect list and
 * a go/progress button, in one of two layouts picked by orientation. The PanelController overload
 * reads the controller's mode, open, dragging and visibility values and passes them to the
 * stateless overload. It also passes the controller's methods as callbacks. The stateless overload
 * uses the landscape layout for orientation 1 and the portrait layout for any other value. Both
 * layouts use forEachDeleteMode, which marks the selected item and disables mode 2 while the panel
 * is open or not visible.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach

import com.ralbenex.commont.R as CommontR
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.deleteobject.ui.EraseEffectComposeAdapter

/**
 * Turns a PanelController into the plain values and callbacks taken by the stateless ManualPage
 * below, so the layouts never see the controller itself.
 */
@Composable
fun ManualPage(modifier: Modifier = Modifier,panelState: PanelController,orientation: Int) {
    // The mode is read once and used both as selectedMode and in the expanded check, so both see
    // the same value.
    val mode=panelState.mode
    // With orientation 1, expanded is true only for modes 0 and 2, so mode 1 hides the landscape
    // slider. With any other orientation it follows panelState.isActive().
    ManualPage(modifier,
        orientation = orientation ,
        selectedMode = mode,
        expanded = if(orientation == 1) mode == 2 || mode ==0 else panelState.isActive(),
        isOpen = panelState.isOpen,
        isDragging = panelState.isDragging,
        sliderState = panelState.getSizeSpec(),
        isVisible = panelState.isVisible(),
        onModeClicked = panelState::onModeClicked,
        onGoClick = panelState::requestToggle,
        onProgressClick = panelState::toggleDrag,
        stateManager = panelState.host,
        onItemClick = panelState::tryDispatch
    )
}

/**
 * Everything except isOpen keeps its default here: portrait layout (orientation -1), mode 2
 * selected and a placeholder effect state. The slider is shown because expanded is true, and the
 * effect list is hidden because isOpen is false. The right button shows the go icon because
 * isVisible is true and isOpen is false.
 */
@Preview (showBackground = true, backgroundColor = 0xFFFF0000)
@Composable
fun ObjectPagePreview(){
   ManualPage(isOpen = false)
}



/**
 * The three beans are built once per call site and kept across recompositions. deleteModeOf must
 * return non-null for 0, 1 and 2, or the !! throws on first composition.
 */
@Stable
@Composable
fun rememberDeleteModeBeans(): List<DeleteModeBean> = remember {
    listOf(
        deleteModeOf(0)!!,
        deleteModeOf(1)!!,
        deleteModeOf(2)!!,
    )
}

/**
 * Declared inline so the block can emit composables straight into the calling composable.
 */
inline fun List<DeleteModeBean>.forEachDeleteMode(
    selectedMode: Int,
    isOpen: Boolean,
    isVisible: Boolean,
    block: (DeleteModeBean, isSelected: Boolean, enabled: Boolean) -> Unit,
) {
    // For selectedMode 2 with isOpen false and isVisible true, the block gets (0, false, true),
    // (1, false, true) and (2, true, true). With isOpen true the last becomes (2, true, false), so
    // a selected item can still be disabled.
    fastForEach { mode ->
        // 值为 2 的模式在 isOpen 为真或 isVisible 为假时不可用
        block(mode, mode.mode == selectedMode, !(mode.mode == 2 && (isOpen || !isVisible)))
    }
}

/**
 * Stateless page whose defaults suit previews: a remembered slider state built from two 0..100
 * ranges, a placeholder EffectStateManager from the current context, and no-op callbacks.
 */
@Composable
fun ManualPage(
    modifier: Modifier = Modifier,
    orientation: Int = -1,
    selectedMode: Int = 2,
    isOpen: Boolean = true,
    expanded: Boolean = true,
    isDragging: Boolean= true,
    sliderState: PainterSliderState = remember { createSliderState(0f..100f, 0f..100f) },
    isVisible: Boolean = true,
    onModeClicked: (Int) -> Unit = {},
    onGoClick: () -> Unit = {},
    onProgressClick: () -> Unit = {},
    stateManager: EffectStateManager = EffectStateManager.createPlaceholders(LocalContext.current),
    onItemClick: (Int, BadgeItem) -> Boolean = {_,_->false}
) {
    // The mode list is remembered here and passed down, so either layout renders the same
    // instances.
    val deleteTypeList = rememberDeleteModeBeans()
    // Only the exact value 1 selects the landscape layout; the default -1 and any other value fall
    // to portrait.
    if (orientation == 1){
        // 横屏
        ManualPageLandscape(modifier,deleteTypeList,selectedMode,isOpen,expanded,isDragging,sliderState,isVisible,onModeClicked,onGoClick,onProgressClick,stateManager,onItemClick)
    }else{
        // 竖排
        ManualPagePortrait(modifier,deleteTypeList,selectedMode,isOpen,expanded,isDragging,sliderState,isVisible,onModeClicked,onGoClick,onProgressClick,stateManager,onItemClick)
    }
}

/**
 * Portrait layout: the slider and effect list sit above a fixed 68dp card that holds the mode row
 * and the right button.
 */
@Composable
fun ManualPagePortrait(
    modifier: Modifier = Modifier,
    deleteTypeList: List<DeleteModeBean>,
    selectedMode: Int = 2,
    isOpen: Boolean = true,
    expanded: Boolean = true,
    isDragging: Boolean= true,
    sliderState: PainterSliderState = remember { createSliderState(0f..100f, 0f..100f) },
    isVisible: Boolean = true,
    onModeClicked: (Int) -> Unit = {},
    onGoClick: () -> Unit = {},
    onProgressClick: () -> Unit = {},
    stateManager: EffectStateManager = EffectStateManager.createPlaceholders(LocalContext.current),
    onItemClick: (Int, BadgeItem) -> Boolean = {_,_->false}
) {
    Column (
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){

        // ExpandLayout emits two AnimatedVisibility children, and a Box overlaps them instead of
        // stacking them. BottomStart anchors both to the bottom edge, next to the card.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.BottomStart
        ) {
            ExpandLayout(isOpen,expanded,isDragging,stateManager,sliderState,onItemClick)
        }

        Card(
            shape = RectangleShape,
            colors = androidx.compose.material3.CardDefaults.cardColors(
                containerColor = Color(0xFAFFFFFF)
            )
        ) {
            Row (
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .height(68.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the mode items the width left after the right button, so they
                // spread out again evenly as the button animates in or out.
                Row (
                    modifier = Modifier
                        .weight(1f),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ){
                    deleteTypeList.forEachDeleteMode(selectedMode,isOpen,isVisible) { mode, isSelected, enabled ->
                        ModeItem(
                            modifier = Modifier,
                            mode = mode,
                            selected = isSelected,
                            enabled = enabled,
                            onClick = {onModeClicked(mode.mode)}
                        )
                    }
                }

                // The button shows when the panel is open or visible. On enter it slides in from
                // one full width to the right while expanding horizontally, both over 100 ms, and
                // on exit it does the reverse.
                AnimatedVisibility(
                    visible = isOpen || isVisible,
                    modifier = Modifier.fillMaxHeight(),
                    enter = slideIn(animationSpec = tween(100)) { IntOffset(it.width, 0) }+ expandHorizontally(animationSpec = tween(100)),
                    exit = slideOut(animationSpec = tween(100)) { IntOffset(it.width, 0) } + shrinkHorizontally(animationSpec = tween(100))
                ) {
                    RightButton(Modifier.padding(end = 28.dp), isOpen,onGoClick,onProgressClick)
                }
            }
        }
    }
}
/**
 * Landscape layout fills all the space: large mode items at the top, then the slider, then the
 * effect list. A go image is pushed to the bottom by a weighted spacer.
 */
@Composable
fun ManualPageLandscape(
    modifier: Modifier = Modifier,
    deleteTypeList: List<DeleteModeBean>,
    selectedMode: Int = 2,
    isOpen: Boolean = true,
    expanded: Boolean = true,
    isDragging: Boolean= true,
    sliderState: PainterSliderState = remember { createSliderState(0f..100f, 0f..100f) },
    isVisible: Boolean = true,
    onModeClicked: (Int) -> Unit = {},
    onGoClick: () -> Unit = {},
    onProgressClick: () -> Unit = {},
    stateManager: EffectStateManager = EffectStateManager.createPlaceholders(LocalContext.current),
    onItemClick: (Int, BadgeItem) -> Boolean = {_,_->false}
) {

    Column (
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFAFFFFFF)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        BetweenRow (
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 8.dp),
            spacing = 8.dp,
            columns = 4
        ){
            // aspectRatio(1.2f) with fillMaxHeight makes each item's width 1.2 times the row
            // height.
            deleteTypeList.forEachDeleteMode(selectedMode,isOpen,isVisible) { mode, isSelected, enabled ->
                BigModeItem(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1.2f),
                    mode = mode,
                    selected = isSelected,
                    enabled = enabled,
                    onClick = {onModeClicked(mode.mode)}
                )
            }
        }


        // Here expanded comes from the mode through the PanelController overload, so selecting
        // mode 1 hides the slider.
        AnimatedVisibility(
            visible = expanded,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
        ) {
            SliderLayout(modifier = Modifier, sliderState = sliderState)
        }

        // Unlike portrait, the effect list here depends only on isOpen and ignores isDragging.
        AnimatedVisibility(
            visible =   isOpen,
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxSize()
        ) {
            Column(){
                HorizontalDivider(
                    color = Color(0x24000000)
                )
                EraseEffectComposeAdapter(
                    viewModel = stateManager,
                    modifier = Modifier
                        .padding(start = 12.dp,top = 12.dp,end = 12.dp)
                        .fillMaxWidth()
                        .background(Color(0xFFF8F8F8),RoundedCornerShape(8.dp)),
                    onItemClick = onItemClick
                )
            }
        }

        // The weighted spacer takes the leftover height, so the go image sits at the bottom, 72dp
        // up from the edge.
        Spacer(modifier = Modifier.weight(1f))
        // Closed and visible is the same case in which the portrait RightButton would show the go
        // icon.
        if (!isOpen && isVisible){
            Image(
                painter = painterResource(CommontR.drawable.icon_effect_go),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 72.dp)
                    .size(54.dp)
                    .clickable(onClick = { onGoClick() })
                    .shake(offset = 0.05f)
            )
        }
    }

}

/**
 * Both children slide up from below by their own height on enter and back down on exit. The slider
 * follows expanded, while the effect list needs both isOpen and isDragging, so a panel that is
 * open but not dragging hides it.
 */
@Composable
fun ExpandLayout(
    isOpen: Boolean,
    expanded: Boolean = true,
    isDragging: Boolean= true,
    stateManager: EffectStateManager,
    sliderState: PainterSliderState,
    onItemClick: (Int, BadgeItem) -> Boolean
){
    AnimatedVisibility(
        visible = expanded,
        enter = slideIn { IntOffset(0, it.height) },
        exit = slideOut { IntOffset(0, it.height) }
    ) {
        SliderLayout(modifier = Modifier, sliderState = sliderState)
    }

    AnimatedVisibility(
        visible = isOpen && isDragging,
        enter = slideIn { IntOffset(0, it.height) } ,
        exit = slideOut { IntOffset(0, it.height) }
    ) {
        EraseEffectComposeAdapter(
            viewModel = stateManager,
            onItemClick = onItemClick
        )
    }
}

// isOpen 时显示进度按钮并回调 onProgressClick，否则显示 go 按钮并回调 onGoClick
@Composable
fun RightButton(
    modifier: Modifier,
    isOpen:Boolean,
    onGoClick: () -> Unit = {},
    onProgressClick: () -> Unit = {}
){
    // Only the closed, go state adds the shake modifier; the progress icon stays still.
    Image(
        painter = painterResource(if (isOpen) R.drawable.icon_progress_go else CommontR.drawable.icon_effect_go),
        contentDescription = null,
        modifier = modifier.size(46.dp)
            .clickable(onClick = {
                if (isOpen) onProgressClick() else onGoClick()
            })
            .let { if (!isOpen) it.shake(0.05f) else it },
    )
}

/**
 * The caller's modifier comes first, and this layout adds full width, a 44dp height, a background,
 * and 18dp side and 5dp vertical inner padding after it.
 */
@Composable
fun SliderLayout(modifier: Modifier = Modifier,sliderState: PainterSliderState){
    HorizontalTextSlider(modifier.fillMaxWidth().height(44.dp)
        .background(color = Color(0x99FFFFFF))
        .padding(horizontal = 18.dp, vertical = 5.dp),
        label = stringResource(CommontR.string.label_photo_size),
        sliderState = sliderState
    )
}
