/*
 * Renders one cell in a lazy list of beauty tags: a tinted icon, a label, a small check dot, an
 * optional VIP badge and, at the end of a group, a divider. The highlight comes from the
 * controller's current item index, while the check dot comes from checkedMap, keyed by the item's
 * bean key. Each click goes to a TagClickAction that receives the same shared state: controller,
 * checkedMap, beauty parameters, camera view, confirm flag, both list states, position and
 * selectedIndex. allTags is read only to find the last tag overall.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.R
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView
import kotlinx.coroutines.CoroutineScope

class TagItemContent(
    private val items: List<FuItem>,
    private val controller: LandscapeController,
    private val checkedMap: SnapshotStateMap<String, Boolean>,
    private val beautyState: BeautyParamsController,
    private val cameraView: BeautyCameraXView,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val position: Int,
    private val tagListState: LazyListState,
    private val confirmVisible: MutableState<Boolean>,
    private val selectedIndex: MutableIntState,
    private val allTags: List<FuItem>,
) {
    @Composable
    fun composeTagItem(scope: LazyItemScope, index: Int) {
        // index must lie within items; the cell reads all of its content from item.bean.
        val item = items[index] as FuItem
        val selected = index == controller.currentItemIndex
        // The map lookup returns null for a key that was never stored, and == true turns that into
        // false. So a missing key and a stored false both leave the dot hidden.
        val checked = checkedMap[item.bean.key] == true
        // The padding comes before clickable, so the 8dp on each side lies outside the touch area,
        // and neighbouring cells are 16dp apart.
        val itemModifier =
            Modifier
                .padding(horizontal = 8.dp)
                .width(64.dp)
                .heightIn(min = 64.dp)
                .clickable(
                    onClick =
                        TagClickAction(
                            controller,
                            index,
                            item,
                            coroutineScope,
                            beautyState,
                            checkedMap,
                            cameraView,
                            confirmVisible,
                            listState,
                            position,
                            tagListState,
                            selectedIndex,
                        ),
                )

        Box(
            modifier = itemModifier,
            contentAlignment = Alignment.Center,
        ) {
            // The badge is placed before the Column in the Box, so the Column's content draws over
            // it if they overlap. It sits in the top-end corner of the 64dp cell.
            if (item.bean.isNeedVip) {
                Image(
                    painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_tag_vip),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .size(10.dp)
                            .align(Alignment.TopEnd),
                    contentScale = ContentScale.Fit,
                )
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The icon and the label share the same colour rule, so they always highlight
                // together.
                Image(
                    painter = painterResource(item.bean.imageId),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter =
                        ColorFilter.tint(
                            if (selected) colorResource(R.color.main_select_color) else Color(0xCCFFFFFF),
                        ),
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(id = item.bean.nameId),
                    color = if (selected) colorResource(R.color.main_select_color) else Color(0xCCFFFFFF),
                    fontSize = 11.sp,
                    lineHeight = 12.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The dot is 4dp with 2dp corners, which makes a circle. When unchecked it is
                // transparent rather than removed, so the cell keeps the same height whether or
                // not it is checked.
                Box(
                    modifier =
                        Modifier
                            .padding(top = 2.dp)
                            .size(4.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (checked) colorResource(R.color.main_select_color) else Color.Transparent),
                )
            }
            // A divider follows the last item of a group but never the final tag. For example, if
            // allTags holds 10 tags (lastIndex 9) and the tags at indices 4 and 9 end groups, only
            // index 4 gets a divider.
            if (item.isLastInGroup && index != allTags.lastIndex) {
                // CenterEnd places the divider's right edge at the content edge, and the 8dp
                // offset moves it into the padding gap toward the next cell.
                VerticalDivider(
                    modifier =
                        Modifier
                            .align(Alignment.CenterEnd)
                            .offset(x = 8.dp)
                            .width(2.dp)
                            .height(24.dp),
                    color = Color(0xFFCACCCE),
                )
            }
        }
    }
}
