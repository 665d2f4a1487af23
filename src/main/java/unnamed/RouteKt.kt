/*
 * Renders a set of route choices and reports the chosen route's type through onSelected. Route
 * picks a layout by style: style 1 turns each RouteBean's title resource into a string and hands
 * the titles, with the selected position, to SegmentedSelector, then maps the position it reports
 * back to a type; any other style lays out one RouteItem per bean across a padded row. RouteItem
 * compares its bean's type with selectedType to choose its colour and whether it can be clicked.
 * rememberRouteData supplies a fixed three-entry list, which the preview uses.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.photoeraser.R

@Composable
fun Route(
    modifier: Modifier = Modifier,
    routes: List<RouteBean>,
    selectedType: Int,
    style: Int = -1,
    onSelected: (Int) -> Unit,
) {
    if (style == 1) {
        // Titles are resolved once and kept for the lifetime of this composition
        val localResources = LocalResources.current
        val routesData = remember {
            routes.map { localResources.getString(it.titleResId) }
        }
        // indexOfFirst yields -1 when no route has selectedType, e.g. selectedType 5 against types
        // 0, 1 and 2, and that -1 is what the selector receives.
        val selectIndex = routes.indexOfFirst { it.type == selectedType }
        val localModifier = modifier.height(32.dp).padding(horizontal = 18.dp).fillMaxWidth()

        // The selector reports a position, not a type; getOrNull drops positions outside the list,
        // and a valid one is turned back into its bean's type, so position 2 of rememberRouteData
        // becomes type 2.
        SegmentedSelector(localModifier, routesData, selectedIndex = selectIndex) { index, _ ->
            routes.getOrNull(index)?.let { onSelected(it.type) }
        }
    } else {
        Row(
            modifier
                .fillMaxWidth()
                .padding(horizontal = 45.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            routes.forEach {
                // SpaceBetween pushes the first and last items to the 45dp insets and spreads any
                // others evenly between them.
                RouteItem(routeBean = it, selectedType) { onSelected(it.type) }
            }
        }
    }
}

@Composable
fun RouteItem(
    routeBean: RouteBean,
    selectedType: Int,
    onClick: () -> Unit
) {
    val selected = routeBean.type == selectedType
    // The current route is drawn blue and made unclickable, so tapping it again never calls
    // onClick.
    val isEnabled = !selected
    val title = stringResource(id = routeBean.titleResId)
    Text(
        text = title,
        modifier = Modifier
            .clickable(enabled = isEnabled, onClick = onClick)
            .padding(vertical = 4.dp),
        color = if (selected) Color(0xFF3D73FF) else Color(0xCC0F172A),
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
    )
}

@Preview(showBackground = true)
@Composable
fun RoutePreview() {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // With selectedType 0 the first entry, the manual label, is shown as selected.
        val routes = rememberRouteData()
        Route(
            routes = routes,
            selectedType = 0,
            style = 1,
            onSelected = {})
    }
}

@Composable
fun rememberRouteData(): List<RouteBean> {
    // remember keeps one list instance across recompositions, so callers get equal data on every
    // pass.
    return remember {
        listOf(
            RouteBean(0, R.string.label_effect_manual),
            RouteBean(1, R.string.label_effect_automatic),
            RouteBean(2, R.string.label_effect_text)
        )
    }
}
