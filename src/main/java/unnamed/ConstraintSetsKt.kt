/*
 * Builds four ConstraintSets for a camera screen's ConstraintLayout: a start set and an end set
 * for portrait, and the same pair for landscape. Each builder creates references by string layout
 * id with createRefFor. It then hands each reference to a private ConstrainScope extension that
 * sets that element's size, links and alpha. A start set and its end set name the same ids, so
 * switching between them moves, resizes and fades the same composables rather than adding or
 * removing any. Portrait and landscape sets share only the "modeSelector" id; every other id
 * belongs to one orientation.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.ConstraintSetScope
import androidx.constraintlayout.compose.Dimension

/**
 * Each call wraps the builder in a new ConstraintSet object, and nothing here remembers it, so a
 * caller that needs one instance across recompositions must keep it itself. The builder reference
 * fits ConstraintSet's receiver lambda because Kotlin accepts a function taking ConstraintSetScope
 * as its first parameter where ConstraintSetScope.() -> Unit is expected.
 */
@Composable
fun createStartConstraintSet() = ConstraintSet(::buildStartConstraintSet)

@Composable
fun createStartConstraintSetLandscape() = ConstraintSet(::buildStartConstraintSetLandscape)

@Composable
fun createEndConstraintSet() = ConstraintSet(::buildEndConstraintSet)

@Composable
fun createEndConstraintSetLandscape() = ConstraintSet(::buildEndConstraintSetLandscape)

/**
 * Portrait start layout: the beauty controls, mode selector and side buttons are visible, while
 * the controller panel and its back button are hidden. The id strings must equal the layout ids
 * given to the composables so the constraints reach them.
 */
private fun buildStartConstraintSet(scope: ConstraintSetScope): Unit = with(scope) {
    val beautyCameraView = createRefFor("beautyCameraView")
    val topControls = createRefFor("topControls")
    val rightControls = createRefFor("rightControls")
    val controllerLayout = createRefFor("controllerLayout")
    val controllerBg = createRefFor("controllerBg")
    val ivBackController = createRefFor("ivBackController")
    val tvBeauty = createRefFor("tvBeauty")
    val beautySwitch = createRefFor("beautySwitch")
    val tvTake = createRefFor("tvTake")
    val stvFilter = createRefFor("stvFilter")
    val stvBeauty = createRefFor("stvBeauty")
    val modeSelector = createRefFor("modeSelector")

    constrain(beautyCameraView, ConstrainScope::constrainFillParent)
    constrain(topControls, ConstrainScope::constrainTopFullWidth)
    constrain(rightControls, ConstrainScope::constrainWrapTopEnd)
    // tvBeauty takes its vertical position only from beautySwitch's top and bottom, so it stays
    // centered on the switch's height and follows it.
    constrain(tvBeauty) { constrainBesideRefVisible(beautySwitch) }
    constrain(beautySwitch) { constrainChainItemVisible(tvTake, tvBeauty) }
    // The packed chain keeps tvBeauty and beautySwitch together as one group, separated by the
    // 2.5dp margins set above, and places that group horizontally.
    createHorizontalChain(tvBeauty, beautySwitch, chainStyle = ChainStyle.Packed)
    // Worked stack from the selector upward: the 64dp take button's bottom is 36dp above
    // modeSelector's top, and beautySwitch's bottom is 24dp above the button's top. The switch
    // therefore ends 36 + 64 + 24 = 124dp above the selector.
    constrain(tvTake) { constrainSquare64AboveRef(modeSelector) }
    // stvFilter and stvBeauty share tvTake's top edge and keep 40dp on either side of it, so their
    // inner edges are 40 + 64 + 40 = 144dp apart in this set.
    constrain(stvFilter) { constrainWrapBeforeRefVisible(tvTake) }
    constrain(stvBeauty) { constrainWrapAfterRefVisible(tvTake) }
    constrain(modeSelector, ConstrainScope::constrainBottomBarVisible)
    // In this state the controller layout lies below the visible area and is transparent, and its
    // background collapses to zero height, so neither shows.
    constrain(controllerLayout, ConstrainScope::constrainBelowParentHidden)
    constrain(controllerBg, ConstrainScope::constrainZeroHeightBelowParent)
    constrain(ivBackController, ConstrainScope::constrainSquare40BottomEndHidden)
}

/**
 * Linking top to the parent's bottom pushes the whole element past the bottom edge, while its
 * width still follows the parent.
 */
private fun ConstrainScope.constrainBelowParentHidden() {
    top.linkTo(parent.bottom)
    width = Dimension.fillToConstraints
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    height = Dimension.wrapContent
    alpha = 0f
}

/**
 * With a fixed 0dp height and both top and bottom linked to the parent's bottom, the element
 * collapses to a line on the bottom edge that spans the full width.
 */
private fun ConstrainScope.constrainZeroHeightBelowParent() {
    width = Dimension.fillToConstraints
    height = Dimension.value(0.dp)
    top.linkTo(parent.bottom)
    bottom.linkTo(parent.bottom)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

/**
 * Same 40dp square and 20dp bottom margin as the portrait end set's back button, but 15dp from the
 * end instead of 6dp, and transparent.
 */
private fun ConstrainScope.constrainSquare40BottomEndHidden() {
    width = Dimension.value(40.dp)
    height = Dimension.value(40.dp)
    bottom.linkTo(parent.bottom, margin = 20.dp)
    end.linkTo(parent.end, margin = 15.dp)
    alpha = 0f
}

private fun ConstrainScope.constrainWrapTopEnd() {
    top.linkTo(parent.top)
    width = Dimension.wrapContent
    end.linkTo(parent.end)
    height = Dimension.wrapContent
}

private fun ConstrainScope.constrainTopFullWidth() {
    width = Dimension.fillToConstraints
    top.linkTo(parent.top)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    height = Dimension.wrapContent
}

private fun ConstrainScope.constrainFillParent() {
    width = Dimension.fillToConstraints
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    height = Dimension.fillToConstraints
}

/**
 * Differs from constrainBesideRefHidden only in alpha, so swapping the two fades the label without
 * moving it.
 */
private fun ConstrainScope.constrainBesideRefVisible(beautySwitch: ConstrainedLayoutReference) {
    width = Dimension.wrapContent
    top.linkTo(beautySwitch.top)
    bottom.linkTo(beautySwitch.bottom)
    end.linkTo(beautySwitch.start, margin = 2.5.dp)
    height = Dimension.wrapContent
    alpha = 1f
}

private fun ConstrainScope.constrainWrapAfterRefVisible(tvTake: ConstrainedLayoutReference) {
    width = Dimension.wrapContent
    top.linkTo(tvTake.top)
    start.linkTo(tvTake.end, margin = 40.dp)
    height = Dimension.wrapContent
    alpha = 1f
}

/**
 * Centered between the parent's start and end; vertically it is anchored only by its bottom, 36dp
 * above the referenced element's top.
 */
private fun ConstrainScope.constrainSquare64AboveRef(modeSelector: ConstrainedLayoutReference) {
    width = Dimension.value(64.dp)
    bottom.linkTo(modeSelector.top, margin = 36.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    height = Dimension.value(64.dp)
}

private fun ConstrainScope.constrainBottomBarVisible() {
    bottom.linkTo(parent.bottom, margin = 20.dp)
    width = Dimension.fillToConstraints
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    height = Dimension.wrapContent
    alpha = 1f
}

/**
 * Bottom follows tvTake and start follows tvBeauty, and the horizontal chain created after this
 * call also governs where the element sits horizontally.
 */
private fun ConstrainScope.constrainChainItemVisible(
    tvTake: ConstrainedLayoutReference,
    tvBeauty: ConstrainedLayoutReference
) {
    width = Dimension.wrapContent
    height = Dimension.wrapContent
    bottom.linkTo(tvTake.top, margin = 24.dp)
    start.linkTo(tvBeauty.end, margin = 2.5.dp)
    end.linkTo(parent.end)
    horizontalChainWeight = 0f
    alpha = 1f
}

private fun ConstrainScope.constrainWrapBeforeRefVisible(tvTake: ConstrainedLayoutReference) {
    width = Dimension.wrapContent
    top.linkTo(tvTake.top)
    end.linkTo(tvTake.start, margin = 40.dp)
    height = Dimension.wrapContent
    alpha = 1f
}

/**
 * Landscape start layout: the mode selector shows at the end edge, with the control bar before it
 * holding the filter, take and beauty buttons. The background panel, controller content and back
 * button are hidden.
 */
private fun buildStartConstraintSetLandscape(scope: ConstraintSetScope): Unit = with(scope) {
    val controllerContent = createRefFor("controllerContent")
    val rightControlBar = createRefFor("rightControlBar")
    val rightControlBg = createRefFor("rightControlBackground")
    val filterButton = createRefFor("filterButton")
    val takePhotoButton = createRefFor("takePhotoButton")
    val beautyButton = createRefFor("beautyButton")
    val modeSelector = createRefFor("modeSelector")
    val modePhotoBack = createRefFor("backButton")

    constrain(rightControlBg, ConstrainScope::constrainFixedWidthPanelHidden)
    constrain(modeSelector, ConstrainScope::constrainWrapEndInsetVisible)
    // The bar's end sits 30dp before the selector's start, so the bar shifts whenever the
    // selector's wrapped width changes.
    constrain(rightControlBar) { constrainFillHeightBeforeRefWide(modeSelector) }
    // The bar is passed as start and the take button as end, so the filter button fills the space
    // between the bar's top and the button's top.
    constrain(filterButton) { constrainBetweenRefsVisible(rightControlBar, takePhotoButton) }
    constrain(takePhotoButton) { constrainSquare80ToRef(rightControlBar) }
    constrain(beautyButton) { constrainBelowRefSpanningRef(takePhotoButton, rightControlBar) }
    constrain(controllerContent, ConstrainScope::constrainFillHeightAfterParentHidden)
    constrain(modePhotoBack, ConstrainScope::constrainSquare40TopEndHidden)
}

/**
 * A 100dp column pinned to the end edge and stretched from top to bottom;
 * constrainFixedWidthPanelVisible differs only in alpha.
 */
private fun ConstrainScope.constrainFixedWidthPanelHidden() {
    width = Dimension.value(100.dp)
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    end.linkTo(parent.end)
    height = Dimension.fillToConstraints
    alpha = 0f
}

private fun ConstrainScope.constrainFixedWidthPanelVisible() {
    width = Dimension.value(100.dp)
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    end.linkTo(parent.end)
    height = Dimension.fillToConstraints
    alpha = 1f
}

/**
 * Linking both top and bottom to the parent centers the element vertically; it is inset 20dp from
 * the end edge.
 */
private fun ConstrainScope.constrainWrapEndInsetVisible() {
    width = Dimension.wrapContent
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    end.linkTo(parent.end, margin = 20.dp)
    height = Dimension.wrapContent
    alpha = 1f
}

private fun ConstrainScope.constrainWrapEndInsetHidden() {
    width = Dimension.wrapContent
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    end.linkTo(parent.end, margin = 20.dp)
    height = Dimension.wrapContent
    alpha = 0f
}

/**
 * The parameters named start and end hide the scope's own anchors, so this.start and this.end are
 * needed to reach the element's anchors. Vertically the element is centered between start's top
 * and end's top; horizontally it is centered on end alone, and start supplies only its top.
 */
private fun ConstrainScope.constrainBetweenRefsVisible(
    start: ConstrainedLayoutReference,
    end: ConstrainedLayoutReference
) {
    width = Dimension.wrapContent
    top.linkTo(start.top)
    bottom.linkTo(end.top)
    this.start.linkTo(end.start)
    this.end.linkTo(end.end)
    height = Dimension.wrapContent
    alpha = 1f
}

private fun ConstrainScope.constrainBetweenRefsHidden(
    start: ConstrainedLayoutReference,
    end: ConstrainedLayoutReference
) {
    width = Dimension.wrapContent
    top.linkTo(start.top)
    bottom.linkTo(end.top)
    this.start.linkTo(end.start)
    this.end.linkTo(end.end)
    height = Dimension.wrapContent
    alpha = 0f
}

/**
 * Vertically centered on the reference and end-aligned with it; with no start link, the fixed 80dp
 * width is kept rather than stretched.
 */
private fun ConstrainScope.constrainSquare80ToRef(rightControlBar: ConstrainedLayoutReference) {
    width = Dimension.value(80.dp)
    top.linkTo(rightControlBar.top)
    bottom.linkTo(rightControlBar.bottom)
    end.linkTo(rightControlBar.end)
    height = Dimension.value(80.dp)
}

/**
 * Centered on the take button horizontally and vertically in the gap between the button's bottom
 * and the reference's bottom. This mirrors the filter button's place above the take button.
 */
private fun ConstrainScope.constrainBelowRefSpanningRef(
    takePhotoButton: ConstrainedLayoutReference,
    rightControlBar: ConstrainedLayoutReference
) {
    width = Dimension.wrapContent
    top.linkTo(takePhotoButton.bottom)
    bottom.linkTo(rightControlBar.bottom)
    start.linkTo(takePhotoButton.start)
    end.linkTo(takePhotoButton.end)
    height = Dimension.wrapContent
    alpha = 1f
}

private fun ConstrainScope.constrainFillHeightAfterParentHidden() {
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    // Linking start to the parent's end places the content wholly past the end edge at full
    // height, and it is transparent as well.
    start.linkTo(parent.end)
    width = Dimension.wrapContent
    height = Dimension.fillToConstraints
    alpha = 0f
}

/**
 * Portrait end layout: the beauty controls, side buttons and mode selector become transparent, and
 * the take button shrinks and moves down. The controller layout, its background and the back
 * button become visible.
 */
private fun buildEndConstraintSet(scope: ConstraintSetScope): Unit = with(scope) {
    val beautyCameraView = createRefFor("beautyCameraView")
    val topControls = createRefFor("topControls")
    val rightControls = createRefFor("rightControls")
    val controllerLayout = createRefFor("controllerLayout")
    val controllerBg = createRefFor("controllerBg")
    val ivBackController = createRefFor("ivBackController")
    val tvBeauty = createRefFor("tvBeauty")
    val beautySwitch = createRefFor("beautySwitch")
    val tvTake = createRefFor("tvTake")
    val stvFilter = createRefFor("stvFilter")
    val stvBeauty = createRefFor("stvBeauty")
    val modeSelector = createRefFor("modeSelector")

    constrain(beautyCameraView, ConstrainScope::constrainFullscreen)
    constrain(topControls, ConstrainScope::constrainTopBarFullWidth)
    constrain(rightControls, ConstrainScope::constrainWrapTopEndCorner)
    constrain(tvBeauty) { constrainBesideRefHidden(beautySwitch) }
    constrain(beautySwitch) { constrainChainItemHidden(tvTake, tvBeauty) }
    createHorizontalChain(tvBeauty, beautySwitch, chainStyle = ChainStyle.Packed)
    // The take button becomes a 50dp square whose bottom is 36dp above the parent's bottom, where
    // in the start set it was 36dp above the mode selector.
    constrain(tvTake, ConstrainScope::constrainSquare50BottomCenter)
    constrain(stvFilter) { constrainWrapBeforeRefHidden(tvTake) }
    constrain(stvBeauty) { constrainWrapAfterRefHidden(tvTake) }
    constrain(modeSelector, ConstrainScope::constrainBottomBarHidden)
    // The controller layout's bottom rests on the take button's top. controllerBg then fills from
    // that edge to the parent's bottom, so the background lies behind the take button.
    constrain(controllerLayout) { constrainFullWidthAboveRefVisible(tvTake) }
    constrain(controllerBg) { constrainFillBelowRef(controllerLayout) }
    // Visible 40dp button, 20dp above the bottom edge and 6dp from the end edge.
    constrain(ivBackController, ConstrainScope::constrainSquare40BottomEndVisible)
}

private fun ConstrainScope.constrainFullscreen() {
    top.linkTo(parent.top)
    width = Dimension.fillToConstraints
    bottom.linkTo(parent.bottom)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    height = Dimension.fillToConstraints
}

private fun ConstrainScope.constrainTopBarFullWidth() {
    width = Dimension.fillToConstraints
    top.linkTo(parent.top)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    height = Dimension.wrapContent
}

private fun ConstrainScope.constrainWrapTopEndCorner() {
    width = Dimension.wrapContent
    height = Dimension.wrapContent
    top.linkTo(parent.top)
    end.linkTo(parent.end)
}

private fun ConstrainScope.constrainBesideRefHidden(beautySwitch: ConstrainedLayoutReference) {
    width = Dimension.wrapContent
    top.linkTo(beautySwitch.top)
    bottom.linkTo(beautySwitch.bottom)
    end.linkTo(beautySwitch.start, margin = 2.5.dp)
    height = Dimension.wrapContent
    alpha = 0f
}

private fun ConstrainScope.constrainWrapAfterRefHidden(tvTake: ConstrainedLayoutReference) {
    width = Dimension.wrapContent
    top.linkTo(tvTake.top)
    start.linkTo(tvTake.end, margin = 40.dp)
    height = Dimension.wrapContent
    alpha = 0f
}

private fun ConstrainScope.constrainChainItemHidden(
    tvTake: ConstrainedLayoutReference,
    tvBeauty: ConstrainedLayoutReference
) {
    width = Dimension.wrapContent
    height = Dimension.wrapContent
    bottom.linkTo(tvTake.top, margin = 24.dp)
    start.linkTo(tvBeauty.end, margin = 2.5.dp)
    end.linkTo(parent.end)
    horizontalChainWeight = 0f
    alpha = 0f
}

private fun ConstrainScope.constrainSquare50BottomCenter() {
    width = Dimension.value(50.dp)
    bottom.linkTo(parent.bottom, margin = 36.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    height = Dimension.value(50.dp)
}

private fun ConstrainScope.constrainWrapBeforeRefHidden(tvTake: ConstrainedLayoutReference) {
    width = Dimension.wrapContent
    top.linkTo(tvTake.top)
    end.linkTo(tvTake.start, margin = 40.dp)
    height = Dimension.wrapContent
    alpha = 0f
}

/**
 * Only the bottom is linked vertically, so the element extends upward from the reference's top by
 * its wrapped height.
 */
private fun ConstrainScope.constrainFullWidthAboveRefVisible(tvTake: ConstrainedLayoutReference) {
    width = Dimension.fillToConstraints
    height = Dimension.wrapContent
    bottom.linkTo(tvTake.top)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    alpha = 1f
}

/**
 * Used by the landscape end set: the element ends 20dp before the referenced button's start and
 * stretches between the parent's top and bottom.
 */
private fun ConstrainScope.constrainFillHeightBeforeRef(takePhotoButton: ConstrainedLayoutReference) {
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    end.linkTo(takePhotoButton.start, margin = 20.dp)
    width = Dimension.wrapContent
    height = Dimension.fillToConstraints
    alpha = 1f
}

/**
 * Both dimensions fill to constraints, so the element covers the full width from the reference's
 * bottom down to the parent's bottom.
 */
private fun ConstrainScope.constrainFillBelowRef(controllerLayout: ConstrainedLayoutReference) {
    top.linkTo(controllerLayout.bottom)
    bottom.linkTo(parent.bottom)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    width = Dimension.fillToConstraints
    height = Dimension.fillToConstraints
}

private fun ConstrainScope.constrainBottomBarHidden() {
    width = Dimension.fillToConstraints
    height = Dimension.wrapContent
    bottom.linkTo(parent.bottom, margin = 20.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
    alpha = 0f
}

private fun ConstrainScope.constrainSquare40BottomEndVisible() {
    width = Dimension.value(40.dp)
    height = Dimension.value(40.dp)
    bottom.linkTo(parent.bottom, margin = 20.dp)
    end.linkTo(parent.end, margin = 6.dp)
    alpha = 1f
}

/**
 * Landscape end layout: the background panel appears, and the mode selector, filter and beauty
 * buttons become transparent. The bar moves to 20dp from the end edge, the take button shrinks to
 * 60dp, and the controller content is placed before the take button and shown.
 */
private fun buildEndConstraintSetLandscape(scope: ConstraintSetScope): Unit = with(scope) {
    val controllerContent = createRefFor("controllerContent")
    val rightControlBar = createRefFor("rightControlBar")
    val rightControlBg = createRefFor("rightControlBackground")
    val filterButton = createRefFor("filterButton")
    val takePhotoButton = createRefFor("takePhotoButton")
    val beautyButton = createRefFor("beautyButton")
    val modeSelector = createRefFor("modeSelector")
    val modePhotoBack = createRefFor("backButton")

    constrain(rightControlBg, ConstrainScope::constrainFixedWidthPanelVisible)
    constrain(modeSelector, ConstrainScope::constrainWrapEndInsetHidden)
    // With the mode selector no longer its anchor, the bar is placed 20dp from the parent's end.
    constrain(rightControlBar, ConstrainScope::constrainFillHeightEndInset)
    constrain(filterButton) { constrainBetweenRefsHidden(rightControlBar, takePhotoButton) }
    // Same vertical centering and end alignment on the bar as the start set's take button, at 60dp
    // instead of 80dp.
    constrain(takePhotoButton) { constrainSquare60OverRef(rightControlBar) }
    constrain(beautyButton) { constrainBelowRefSpanningRefHidden(takePhotoButton, rightControlBar) }
    // The content now ends 20dp before the take button and is visible; in the start set it lay
    // past the parent's end edge.
    constrain(controllerContent) { constrainFillHeightBeforeRef(takePhotoButton) }
    constrain(modePhotoBack, ConstrainScope::constrainSquare40TopEndVisible)
}

private fun ConstrainScope.constrainSquare60OverRef(rightControlBar: ConstrainedLayoutReference) {
    width = Dimension.value(60.dp)
    height = Dimension.value(60.dp)
    top.linkTo(rightControlBar.top)
    bottom.linkTo(rightControlBar.bottom)
    end.linkTo(rightControlBar.end)
}

private fun ConstrainScope.constrainBelowRefSpanningRefHidden(
    takePhotoButton: ConstrainedLayoutReference,
    rightControlBar: ConstrainedLayoutReference
) {
    width = Dimension.wrapContent
    top.linkTo(takePhotoButton.bottom)
    bottom.linkTo(rightControlBar.bottom)
    start.linkTo(takePhotoButton.start)
    end.linkTo(takePhotoButton.end)
    height = Dimension.wrapContent
    alpha = 0f
}

/**
 * Width wraps content, while the fill height comes from linking both top and bottom to the parent.
 */
private fun ConstrainScope.constrainFillHeightBeforeRefWide(modeSelector: ConstrainedLayoutReference) {
    width = Dimension.wrapContent
    top.linkTo(parent.top)
    height = Dimension.fillToConstraints
    bottom.linkTo(parent.bottom)
    end.linkTo(modeSelector.start, margin = 30.dp)
}

/**
 * Same vertical stretch as constrainFillHeightBeforeRefWide, but its end is anchored to the parent
 * with a 20dp inset instead of to another element.
 */
private fun ConstrainScope.constrainFillHeightEndInset() {
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    end.linkTo(parent.end, margin = 20.dp)
    width = Dimension.wrapContent
    height = Dimension.fillToConstraints
}

/**
 * A 40dp square in the top-end corner, 15dp from both edges; constrainSquare40TopEndVisible
 * differs only in alpha.
 */
private fun ConstrainScope.constrainSquare40TopEndHidden() {
    width = Dimension.value(40.dp)
    height = Dimension.value(40.dp)
    top.linkTo(parent.top, margin = 15.dp)
    end.linkTo(parent.end, margin = 15.dp)
    alpha = 0f
}

private fun ConstrainScope.constrainSquare40TopEndVisible() {
    width = Dimension.value(40.dp)
    height = Dimension.value(40.dp)
    top.linkTo(parent.top, margin = 15.dp)
    end.linkTo(parent.end, margin = 15.dp)
    alpha = 1f
}
