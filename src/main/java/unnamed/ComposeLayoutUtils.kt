/*
 * Keeps focused inputs visible above the soft keyboard and computes spacing and scroll targets for
 * lazy lists. The keyboard modifiers read insets and focus state during composition and react to
 * changes through remembered state and effects. For spacing, a snapshotFlow over
 * LazyListState.layoutInfo feeds calculateOptimalSpacing. That function stores the first visible
 * item and the last item that fits, in a SpacingTag held in a Ref, so an unchanged layout is not
 * computed again. The scroll helpers turn the pixel offsets in visibleItemsInfo into a delta for
 * animateScrollBy, or fall back to animateScrollToItem.
 */
package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel

object ComposeLayoutUtils {

    /**
     * Pads the bottom only by the part of the keyboard that covers this element, so an element
     * that already sits above the keyboard gets no padding.
     */
    fun Modifier.imeVisiblePadding(): Modifier = composed {
        // Distance in px from the element's bottom to the root's bottom. It is written by
        // onGloballyPositioned and stays 0 until the first placement.
        val imeOffsetState = remember { mutableStateOf(0) }
        val density = LocalDensity.current
        // Reading the inset in composition recomposes this modifier when the keyboard height
        // changes, and it also keys the derived state below.
        val imeBottom = WindowInsets.ime.getBottom(density)
        val imeInsetsState = remember(imeBottom) {
            derivedStateOf {
                // A hidden keyboard gives no padding. Otherwise the padding is how far the
                // keyboard reaches above the element's bottom. Example: imeBottom 800, element 300
                // px above the root bottom: 500 px.
                val offsetPx = if (imeBottom == 0) 0 else {
                    val imeOffset = imeOffsetState.value
                    // When the gap below the element is at least the keyboard height, the element
                    // is not covered. Example: imeBottom 800 and gap 900 give 0.
                    if (imeOffset < imeBottom) imeBottom - imeOffset else 0
                }
                WindowInsets(bottom = offsetPx)
            }
        }
        // Reading imeInsetsState.value here subscribes this composition to it, so the padding
        // below is applied again when the derived value changes.
        LogUtils.e(arrayOf("imeScroll",imeInsetsState.value))

        this.onGloballyPositioned {
            // Root height minus the element's window bottom gives the gap below it. Example: root
            // 2000 and bottom 1700.4 give 299.6, which rounds to 300.
            val parentHeight = it.findRootCoordinates().size.height
            val bottom = it.boundsInWindow().bottom
            val offset = parentHeight - bottom
            imeOffsetState.value = offset.roundToInt()
        }.windowInsetsPadding(imeInsetsState.value)
    }

    /**
     * Прокручивает элемент в видимую область, когда клавиатура видна
     * и элемент находится в фокусе.
     */
    @OptIn(ExperimentalLayoutApi::class)
    fun Modifier.bringIntoViewAfterImeAnimation(): Modifier = composed {
        val ime = WindowInsets.ime
        // Starts as null, so the effect below does nothing until the first focus callback arrives.
        val focusState = remember { mutableStateOf<FocusState?>(null) }
        // Вычислить значение один раз
        val bringIntoViewRequester = remember { BringIntoViewRequester() }
        val isImeVisible = WindowInsets.isImeVisible

        // A change to any key cancels the running coroutine and starts a new one. Focus gained
        // while the keyboard is already shown, or the keyboard shown while focused, both trigger a
        // request.
        LaunchedEffect(isImeVisible, focusState.value, bringIntoViewRequester) {

            if (isImeVisible &&
                (focusState.value?.isFocused == true)) {
                bringIntoViewRequester.bringIntoView()
            }
        }
        this
            .bringIntoViewRequester(bringIntoViewRequester)
            .onFocusChanged { focusState.value = it }
    }


    /**
     * Records the layout at which spacing was last computed: the item count, the first visible
     * item and the last item starting inside the viewport. It is changed in place through
     * updateItems.
     */
    private data class SpacingTag(
        var totalItemsCount: Int,
        val first: LazyListItemInfoData,
        val last: LazyListItemInfoData
    ) {
        /**
         * Проверьте, основывается ли расстояние на старой версии [LazyListLayoutInfo].
         */
        fun isSpacingValid(layoutInfo: LazyListLayoutInfo): Boolean {
            // Any change in the total item count means the recorded layout no longer applies.
            if (layoutInfo.totalItemsCount != totalItemsCount) {
                // если элементы изменились
                return false
            }
            // Первый видимый элемент
            val first = layoutInfo.visibleItemsInfo.firstOrNull() ?: return false
            // The != here calls LazyListItemInfoData.equals, which accepts any LazyListItemInfo,
            // so the stored copy can match the list's own item info.
            if (this.first != first) {
                // Если первое изменено
                return false
            }

            // Последний видимый элемент
            val last = layoutInfo.visibleItemsInfo.getOrNull(last.index) ?: return false
            if (this.last != last) {
                // Если последнее изменение
                return false
            }
            return true
        }

        fun updateItems(
            itemsCount: Int,
            first: LazyListItemInfo,
            last: LazyListItemInfo
        ) {
            // Updating in place keeps the same object inside the Ref, so the next isSpacingValid
            // sees these values.
            this.totalItemsCount = itemsCount
            this.first.updateFrom(first)
            this.last.updateFrom(last)
        }
    }

    /**
     * Mutable copy of the four positional fields of an item, kept so later layouts can be compared
     * with the one used for a computation.
     */
    data class LazyListItemInfoData(
        override var index: Int,
        override var key: Any,
        override var offset: Int,
        override var size: Int
    ) : LazyListItemInfo {
        /**
         * No content type is stored, so the interface's default is used.
         */
        override val contentType: Any? get() = super.contentType

        /**
         * Equality covers only index, key, offset and size, and contentType is ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LazyListItemInfo) return false

            return index == other.index
                    && key == other.key
                    && offset == other.offset
                    && size == other.size
        }


        fun updateFrom(other: LazyListItemInfo) {
            this.index = other.index
            this.key = other.key
            this.offset = other.offset
            this.size = other.size
        }

        /**
         * Combines the same four fields as equals, using the multiplier 31.
         */
        override fun hashCode(): Int {
            var result = index
            result = 31 * result + key.hashCode()
            result = 31 * result + offset
            result = 31 * result + size
            return result
        }
    }

    private fun updateSpacingTag(
        spacingTagRef: Ref<SpacingTag>,
        totalItemsCount: Int,
        first: LazyListItemInfo,
        last: LazyListItemInfo
    ) {
        // The first call creates the tag. Later calls overwrite the existing one.
        val spacingTag = spacingTagRef.value
        if (spacingTag != null) {
            spacingTag.updateItems(totalItemsCount, first, last)
            return
        }
        spacingTagRef.value = SpacingTag(
            totalItemsCount,
            first.toItemInfoData(),
            last.toItemInfoData()
        )
    }

    private fun LazyListItemInfo.toItemInfoData(): LazyListItemInfoData {
        // A value that is already a LazyListItemInfoData is returned as is, so the tag may share
        // that instance.
        return if (this is LazyListItemInfoData) {
            this
        } else {
            LazyListItemInfoData(index, key, offset, size)
        }
    }

    /**
     * Вычислить оптимальное расстояние между элементами для равномерного распределения в ряд.
     * [Dp.Unspecified] означает, что вычислить невозможно или не требуется.
     */
    private fun LazyListLayoutInfo.calculateOptimalSpacing(
        spacingTagRef: Ref<SpacingTag>,
        density: Density,
        minSpacing: Dp,
        maxSpacing: Dp
    ): Dp {
        // Получить информацию о видимых элементах
        val visibleItemsInfo = visibleItemsInfo
        // At least two visible items are needed to have a gap.
        if (visibleItemsInfo.size <= 1) {
            return Dp.Unspecified
        }
        // Первый видимый элемент
        val firstVisibleItem = visibleItemsInfo.first()
        // The list is only measured when scrolled fully to its start. Any other position returns
        // Unspecified.
        if (firstVisibleItem.index == 0 && firstVisibleItem.offset == 0) {
            val spacingTag = spacingTagRef.value
            // If the layout matches the recorded one, returning Unspecified makes the caller keep
            // its current value.
            if (spacingTag != null && spacingTag.isSpacingValid(this)) {
                return Dp.Unspecified
            }
            // Последний видимый элемент
            val lastNoSpaceItem = visibleItemsInfo.lastOrNull {
                // The last item whose start lies at or before the viewport end, even if it is cut
                // off.
                it.offset <= viewportEndOffset
            } ?: return Dp.Unspecified

            updateSpacingTag(spacingTagRef, totalItemsCount, firstVisibleItem, lastNoSpaceItem)
            // Если последний виден и все элементы помещаются, используется maxSpacing
            val visibleSize = viewportEndOffset - beforeContentPadding
            val allItemSize = visibleItemsInfo.sumOf { (it.size) }
            val lastItemIndex = lastNoSpaceItem.index
            // Every item fits when the last fitting item is the final one and the visible item
            // sizes do not exceed the viewport. A NaN maxSpacing skips this branch.
            if (lastItemIndex == totalItemsCount - 1
                && visibleSize >= allItemSize && !maxSpacing.value.isNaN()
            ) {
                // Вычислить расстояние
                return if (maxSpacing.value == Float.MAX_VALUE) {
                    // Float.MAX_VALUE asks for the leftover space to be split evenly. Example: 3
                    // items of 100 px in 450 px give (450-300)/2 = 75 px.
                    with(density) { ((visibleSize - allItemSize) / (totalItemsCount - 1)).toDp() }
                } else {
                    maxSpacing
                }
            }
            val visibleEnd = visibleSize + beforeContentPadding
            var itemStart =
                allItemSize - (lastNoSpaceItem.size / 2)
            var tempIndex = lastItemIndex
            var tempNewSpacing: Dp
            // Уменьшать число элементов, пока расстояние меньше минимального
            do {
                tempNewSpacing = with(density) {
                    ((visibleEnd - itemStart) / tempIndex).toDp()
                }
                // With no minimum, the first result is used as is.
                if (minSpacing.value.isNaN()) break
                itemStart -= visibleItemsInfo[tempIndex].size / 2
                tempIndex--
                itemStart -= visibleItemsInfo[tempIndex].size / 2
            } while (tempNewSpacing < minSpacing && tempIndex > 1)
            if (tempNewSpacing.value < 0f) {
                return Dp.Unspecified
            }
            // If even one gap is still below the minimum, the minimum is returned.
            if (!minSpacing.value.isNaN() && tempNewSpacing < minSpacing) {
                return minSpacing
            }
            return tempNewSpacing
        }
        // Список прокручен не к началу: расчет не выполняется
        return Dp.Unspecified
    }

    @Composable
    fun LazyListState.calculateOptimalSpacingState(
        defaultSpacing: Dp,
        minSpacing: Dp = Dp.Unspecified,
        refDpValueWrapper: Ref<Dp>? = null,
        calculateOnlyOnce: Boolean = true,
        onChange : (Dp) -> Unit = {}
    ): State<Dp> {
        // Holds the latest calculateOnlyOnce flag, so the running producer sees changes without
        // restarting.
        val onChangeState = rememberUpdatedState(calculateOnlyOnce)
        val localDensity = LocalDensity.current
        val onChangeUpdate = rememberUpdatedState(onChange)
        // The producer restarts, with a new SpacingTag Ref, when the list state, minSpacing or the
        // Ref changes. defaultSpacing is used only as the starting value.
        return produceState(
            initialValue = defaultSpacing,
            this,
            minSpacing,
            refDpValueWrapper
        ) {
            val spacingTagRef = Ref<SpacingTag>()
            snapshotFlow {
                layoutInfo
            }
                .collect { layoutInfo ->
                    val maxSpacing = refDpValueWrapper?.value ?: Dp.Unspecified
                    val tempOptimalSpacing = layoutInfo.calculateOptimalSpacing(
                        spacingTagRef,
                        localDensity,
                        minSpacing,
                        maxSpacing
                    )
                    // Unspecified results leave the state and the callback untouched.
                    if (tempOptimalSpacing.value.isNaN()) return@collect
                    value = tempOptimalSpacing
                    onChangeUpdate.value.invoke(tempOptimalSpacing)
                    // Cancelling the producer's scope ends the collection, so the first computed
                    // value stays.
                    if (onChangeState.value) cancel("onlyCalculateOnce")
                }
        }
    }

    private fun Dp.clamp(minOffset: Dp, maxOffset: Dp): Dp {
        // A NaN value, or a NaN bound, leaves the value unchanged on that side. Otherwise the
        // value is limited to the bounds.
        return if (!this.value.isNaN()) {
            if (!minOffset.value.isNaN() && this < minOffset) {
                minOffset
            } else if (!maxOffset.value.isNaN() && this > maxOffset) {
                maxOffset
            } else {
                this
            }
        } else {
            this
        }
    }

    private fun Dp.isNotValueIn(minOffset: Dp, maxOffset: Dp): Boolean {
        // Returns true when the value lies within the non-NaN bounds, inclusive at the top. A NaN
        // value gives true only when both bounds are NaN.
        return if (this.value.isNaN()) {
            minOffset.value.isNaN() && maxOffset.value.isNaN()
        } else if (!minOffset.value.isNaN() && this < minOffset) {
            false
        } else maxOffset.value.isNaN() || this <= maxOffset
    }
    
    suspend inline fun LazyListState.scrollToItemCentered(index: Int) {
        // Indices outside the list are ignored.
        if (index < 0) return
        if (index >= layoutInfo.totalItemsCount) return
        // Получить информацию о видимых элементах
        val visibleItemInfo = layoutInfo.visibleItemsInfo.find { it.index == index }
        if (null != visibleItemInfo) {
            val centerOffset = (layoutInfo.viewportEndOffset / 2)
            // The delta moves the item's centre to half of viewportEndOffset. Example: offset 300,
            // size 100, end 800 give 350-400 = -50, a scroll back of 50 px.
            val targetOffset = (visibleItemInfo.offset + visibleItemInfo.size/2) - centerOffset
            animateScrollBy(targetOffset.toFloat())
        } else {
            // An item that is not visible is scrolled to by index, without centring.
            animateScrollToItem(index)
        }
    }
    suspend fun LazyListState.animateScrollToCenterItem(index: Int) {
        try {
            if (index < 0) return
            if (index >= layoutInfo.totalItemsCount) return
            // Получить информацию о видимых элементах
            val visibleItemInfo = layoutInfo.visibleItemsInfo.find { it.index == index }
            if (null != visibleItemInfo) {
                val centerOffset = (layoutInfo.viewportEndOffset / 2)
                val targetCenter =
                    visibleItemInfo.offset + visibleItemInfo.size/2
                val targetOffset = targetCenter - centerOffset
                animateScrollBy(targetOffset.toFloat())
            } else {
                // The average visible item size estimates the size of the unseen target.
                val itemsSum = layoutInfo.visibleItemsInfo.sumOf { it.size }
                val itemWidth = itemsSum / layoutInfo.visibleItemsInfo.size
                val targetCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset)/2
                val itemCenter = itemWidth / 2
                // A negative offset moves the item's start forward. Example: viewport 0..800 and
                // an average of 100 give -(400-50) = -350, which puts the estimated centre at 400.
                val scrollOffset = - (targetCenter - itemCenter)
                animateScrollToItem(index, scrollOffset = scrollOffset)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the caller's cancellation still propagates. Other errors
            // are logged and swallowed.
            if(e is CancellationException){
                throw e
            } else {
                logE(e, "animateScrollToCenterItem2 error")
            }
        }
    }


    suspend inline fun LazyListState.scrollToItemAtEnd(index: Int,animationSpec: AnimationSpec<Float> = spring()) {
        val visibleItemsInfo = layoutInfo.visibleItemsInfo
        // Fewer than two visible items give no stride to estimate from, so the list just scrolls
        // by index.
        if(visibleItemsInfo.size<2){
            animateScrollToItem(index)
            return
        }
        // Получить информацию о видимых элементах
        val visibleItemInfo = visibleItemsInfo.find { it.index == index }
        if (null != visibleItemInfo) {
            // The delta aligns the item's end with viewportEndOffset. Example: end 800, offset
            // 600, size 300 give +100.
            val targetOffset = -(layoutInfo.viewportEndOffset - visibleItemInfo.size - visibleItemInfo.offset)
            animateScrollBy(targetOffset.toFloat(), animationSpec = animationSpec)
        } else {

            val firstItem = visibleItemsInfo[0]
            val secondItem =  visibleItemsInfo[1]
            // Assumes a uniform stride, taken from the first two offsets. Example: first index 2
            // at -20 and second at 80 give a stride of 100, so index 10 lands at 780.
            val itemSpace = (secondItem.offset - firstItem.offset)
            val targetOffset = firstItem.offset + (index - firstItem.index) * itemSpace
            // The first item's size stands in for the target's size when aligning its end.
            animateScrollBy(-(layoutInfo.viewportEndOffset - firstItem.size - targetOffset).toFloat(), animationSpec = animationSpec)
        }
    }

    suspend inline fun LazyListState.scrollToItemAtStart(index: Int,animationSpec: AnimationSpec<Float> = spring()) {
        val visibleItemsInfo = layoutInfo.visibleItemsInfo
        if(visibleItemsInfo.size<2){
            animateScrollToItem(index)
            return
        }
        // Получить информацию о видимых элементах
        val visibleItemInfo = visibleItemsInfo.find { it.index == index }
        if (null != visibleItemInfo) {
            // The delta aligns the item's start with viewportStartOffset. Example: start 0 and
            // offset 250 scroll forward 250 px.
            val targetOffset = -(layoutInfo.viewportStartOffset - visibleItemInfo.offset)
            animateScrollBy(targetOffset.toFloat(),animationSpec=animationSpec)
        } else {
            val firstItem = visibleItemsInfo[0]
            val secondItem =  visibleItemsInfo[1]
            val itemSpace = (secondItem.offset - firstItem.offset)
            // Same uniform-stride estimate as scrollToItemAtEnd, aligned to the start instead.
            val targetOffset = firstItem.offset + (index - firstItem.index) * itemSpace
            animateScrollBy(-(layoutInfo.viewportStartOffset - targetOffset).toFloat(),animationSpec=animationSpec)
        }
    }

    suspend inline fun LazyListState.scrollToItemWithinViewport(
        index: Int,
    ) {
        // An item that is fully inside the viewport causes no scroll. An item that is not visible
        // is scrolled to by index.
        val visibleItemInfo = layoutInfo.visibleItemsInfo.find { it.index == index }
        if (visibleItemInfo != null) {
            val startOffset = layoutInfo.viewportStartOffset
            val endOffset = layoutInfo.viewportEndOffset
            if (visibleItemInfo.offset < startOffset) {
                animateScrollToItem(index, scrollOffset = - startOffset) // Scroll to the left if component is behind visible area
            } else if (visibleItemInfo.offset + visibleItemInfo.size > endOffset) {
                animateScrollToItem(index, scrollOffset = - (endOffset - visibleItemInfo.size)) // Scroll to the right if component is behind visible area
            }
        } else {
            animateScrollToItem(index)
        }
    }

}
