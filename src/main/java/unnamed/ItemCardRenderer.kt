/*
 * Renders one cell of a lazy list for a FuItem, shaped as an item-content function that takes the
 * lazy scope, the index, a Composer and an int. The cell shows a VIP tag when needed, an icon and
 * a name highlighted when the index matches the controller's current index, and a dot when the
 * item's key is checked in selectedMap. It also shows a divider after the last item of a group.
 * The constructor state is handed unchanged to a remembered ScrollAndAnimateAction, which runs
 * when the cell is clicked. The class draws no list state of its own.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.R

/**
 * callback, scope, cameraView and both list states are not read here; they exist only so they can
 * be passed on to the click action.
 */
class ItemCardRenderer(
    private val items: List<FuItem>,
    private val controller: LandscapeController,
    private val selectedMap: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Boolean>,
    private val beautyState: BeautyParamsController,
    private val cameraView: com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView,
    private val callback: Function7<*, *, *, *, *, *, *, *>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val listState2: androidx.compose.foundation.lazy.LazyListState,
    private val visibleState: androidx.compose.runtime.MutableState<Boolean>,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val confirmState: androidx.compose.runtime.MutableState<Boolean>,
    private val itemCount: Int,
    private val focusIndex: androidx.compose.runtime.MutableIntState,
    private val allItems: List<FuItem>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * p1 and p4 are not read, so the cell's look depends only on index and the constructor state.
     */
    @Composable
    override fun invoke(
        p1: LazyItemScope,
        index: Int,
        composer: Composer,
        p4: Int
    ) {
        // items must have at least index+1 entries; an index from a larger item count than
        // items.size throws here.
        val item = items[index]
        // This is evaluated on every recomposition, so the highlight follows whatever
        // getCurrentIndex returns at that moment.
        val isCurrent = (index == controller.getCurrentIndex())
        // A key missing from selectedMap yields null, and comparing with true turns that into
        // false, so unseen items show no dot.
        val isChecked = (selectedMap[item.bean.key] == true)
        // The action is rebuilt only when one of these ten keys changes. visibleState,
        // loadingState, confirmState, itemCount and focusIndex are not keys, so the cached action
        // keeps the instances it was built with until a key changes.
        val onClick = remember(
            controller, index, item, beautyState, selectedMap, cameraView, callback, scope, listState, listState2
        ) {
            ScrollAndAnimateAction(
                controller = controller,
                index = index,
                item = item,
                scope = scope,
                beautyState = beautyState,
                selectedMap = selectedMap,
                cameraView = cameraView,
                callback = callback,
                visibleState = visibleState,
                loadingState = loadingState,
                confirmState = confirmState,
                listState = listState,
                itemCount = itemCount,
                secondListState = listState2,
                focusIndex = focusIndex
            )
        }
        // padding comes before clickable, so only the inner 64dp area reacts to taps. The 8dp side
        // margins and 4dp top and bottom margins do not.
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 4.dp)
                .width(64.dp)
                .heightIn(min = 64.dp)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // VIP 角标
            if (item.bean.isNeedVip) {
                // This 10dp tag is pinned to the Box's top-end corner and drawn before the Column,
                // so the Column paints over it where the two overlap.
                Image(
                    painter = painterResource(com.ralbenex.commont.R.drawable.icon_tag_vip),
                    contentDescription = null,
                    modifier = Modifier
                        .size(10.dp)
                        .align(Alignment.TopEnd),
                    contentScale = ContentScale.Fit
                )
            }

            // fillMaxWidth with centered content keeps the icon, name and dot stacked in the
            // middle of the 64dp column.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 0xCCFFFFFF is white at alpha 0xCC (204 of 255), so unselected icons are slightly
                // dimmed rather than pure white.
                val iconColor = if (isCurrent) colorResource(id = R.color.main_select_color) else Color(0xCCFFFFFF)
                Image(
                    painter = painterResource(item.bean.imageId),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(iconColor)
                )

                // This fixed 4dp gap separates the 24dp icon from the label.
                Spacer(modifier = Modifier.height(4.dp))

                // The text uses the same current-index color rule as the icon, so both switch
                // together. The narrow full width plus centering wraps long names onto extra 12sp
                // lines, and heightIn lets the cell grow to fit them.
                Text(
                    text = stringResource(item.bean.nameId),
                    color = if (isCurrent) colorResource(id = R.color.main_select_color) else Color(0xCCFFFFFF),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 12.sp,
                    modifier = Modifier.fillMaxWidth()
                )

                // 选中小圆点
                Box(
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .size(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(
                            if (isChecked) colorResource(id = R.color.main_select_color)
                            else Color.Transparent
                        )
                )
            }

            // 底部分隔线，最后一项不显示
            if (item.isLastInGroup && index != allItems.lastIndex) {
                // The divider is offset 4dp downward into the bottom padding, between this cell
                // and the next. It is suppressed at allItems.lastIndex, so with ten entries it
                // never appears at index 9.
                HorizontalDivider(
                    modifier = Modifier
                        .height(2.dp)
                        .width(24.dp)
                        .align(Alignment.BottomCenter)
                        .offset(y = 4.dp),
                    color = Color(0xFFCACCCE)
                )
            }
        }
    }
}
