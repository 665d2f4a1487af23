/*
 * Renders a selectable set of launcher icons, each pairing a drawable with an activity class name.
 * appIcons builds one of two fixed four-entry orderings, rememberIconList caches that list across
 * recompositions, and AppIconItem draws one entry, outlining it when selected and reporting taps
 * through onClick.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.ralbenex.usercenter.R

@Composable
fun AppIconItem(
    modifier: Modifier,
    icon: AppIcon,
    borderWidth: Dp,
    padding: Dp,
    cornerRadius: Dp,
    selected: Boolean,
    onClick: (AppIcon) -> Unit,
) {
    // Selected and unselected items get the same total inset (padding + borderWidth), so toggling
    // selection draws the outline without resizing the item; e.g. padding 4.dp and border 2.dp
    // gives 6.dp either way.
    val border = if (selected){
        Modifier
            .border(borderWidth, Color(0xFF3D73FF), RoundedCornerShape(cornerRadius))
            .background(Color.White)
            .padding(padding + borderWidth)
    } else {
        Modifier.padding(borderWidth + padding)
    }

    Image(
        painter = painterResource(id = icon.iconRes),
        contentDescription = null,
        modifier = modifier
            .clickable(enabled = !selected) {
                onClick(icon)
            }.then(border)
    )
}

fun appIcons(): List<AppIcon> {
    // The two orderings differ only in swapping ic_launcher_0 and ic_launcher_2 between
    // SplashActivity and NewIcon2Activity; the other two entries match.
    return if (AppFeatures.isAltIconOrder()) {
        listOf(
            AppIcon(
                R.drawable.ic_launcher_2,
                "com.ralbenex.telsatec.SplashActivity"
            ),
            AppIcon(
                R.drawable.ic_launcher_1,
                "com.ralbenex.telsatec.NewIcon1Activity"
            ),
            AppIcon(
                R.drawable.ic_launcher_0,
                "com.ralbenex.telsatec.NewIcon2Activity"
            ),
            AppIcon(
                R.drawable.ic_launcher_3,
                "com.ralbenex.telsatec.NewIcon3Activity"
            ),
        )
    } else {
        listOf(
            AppIcon(
                R.drawable.ic_launcher_0,
                "com.ralbenex.telsatec.SplashActivity"
            ),
            AppIcon(
                R.drawable.ic_launcher_1,
                "com.ralbenex.telsatec.NewIcon1Activity"
            ),
            AppIcon(
                R.drawable.ic_launcher_2,
                "com.ralbenex.telsatec.NewIcon2Activity"
            ),
            AppIcon(
                R.drawable.ic_launcher_3,
                "com.ralbenex.telsatec.NewIcon3Activity"
            ),
        )
    }
}

@Composable
fun rememberIconList(): List<AppIcon> {
    // The list is built once when this composable enters composition, so a later change in the
    // ordering flag is not seen until it leaves and re-enters.
    return remember {
        appIcons()
    }
}
