/*
 * Shows a dialog body where the user picks one of several app icons and applies it. The icon list
 * comes from rememberIconList. The icon whose isEnabled reports true is taken as the current one,
 * and a separate state holds the user's pick, which the icon row updates. The confirm button is
 * enabled only after a different icon is picked. Tapping it disables the current icon, enables the
 * picked one and calls onDone.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.usercenter.R

/**
 * Passes onDone straight to the dialog content with no extra layout.
 */
@Composable
fun showContent(
    onDone: () -> Unit
) {
    NewUserChangeIconDialogContent(onDone)
}


@Composable
fun NewUserChangeIconDialogContent(
    onDone: () -> Unit
) = WithNoRippleIndication {
    Column(
        modifier =
            Modifier
                .width(340.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Text(
            stringResource(id = R.string.change_app_icon_title),
            color = Color(0XCC0F172A),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )

        Text(
            stringResource(id = R.string.change_app_icon_tip2),
            color = Color(0X800F172A),
            modifier = Modifier.padding(top = 10.dp),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )

        var iconList = rememberIconList()
        val context = LocalContext.current
        // Keyed on iconList, so this is computed once per list instance and stays the icon active
        // when the dialog opened. For example, with [A, B, C] where B is enabled, it stays B after
        // the user taps C. With none enabled it falls back to index 0, so the list must not be
        // empty.
        val defSelect = remember(iconList) {
            (iconList.find { it.isEnabled(context) } ?: iconList[0])
        }

        // Also keyed on iconList, so a new list resets the pick to that list's default.
        var selectedIcon = remember(iconList) {
            mutableStateOf(defSelect)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            iconList.forEach {
                // An item is drawn as selected when it equals the current pick. Tapping writes the
                // pick, which recomposes this row and the button state below.
                AppIconItem(
                    modifier = Modifier.size(68.dp),
                    icon = it,
                    borderWidth = 4.dp,
                    padding = 2.dp,
                    cornerRadius = 12.dp,
                    selected = it == selectedIcon.value,
                    onClick = {
                        selectedIcon.value = it
                    }
                )
            }
        }

        Text(
            stringResource(id = R.string.change_app_icon_tip1),
            modifier = Modifier.padding(top = 10.dp),
            color = Color(0X800F172A),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )

        // True until the user picks an icon other than the opening default.
        val isSelectedDefIcon = defSelect == selectedIcon.value

        // Not keyed, so once set to true it stays true for the life of this composition and keeps
        // the button disabled.
        val isShowLoading = remember {
            mutableStateOf(false)
        }

        // Example: default B, pick C, not loading gives true; picking B again or any tap after
        // applying gives false.
        var clickEnable = if (isSelectedDefIcon || isShowLoading.value) {
            false
        } else {
            true
        }

        // Opacity depends only on isSelectedDefIcon, so after applying the button stays fully
        // opaque even though clicks are disabled.
        Box(
            modifier =
                Modifier
                    .padding(top = 24.dp)
                    .width(152.dp)
                    .height(44.dp)
                    .alpha(if (isSelectedDefIcon) 0.5f else 1.0f)
                    .clickable(
                        enabled = clickEnable
                    ) {
                        // Set before the icon calls so the next recomposition disables the button
                        // and a second tap cannot apply again.
                        isShowLoading.value = true
                        // Switch from the currently active icon to the selected one
                        defSelect.disable(context)
                        selectedIcon.value.enable(context)
                        // Runs only after both the disable and enable calls have been made.
                        onDone()
                    }
                    .background(Color(0XFF3D73FF), RoundedCornerShape(40.dp))
                    .padding(10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(id = com.ralbenex.commont.R.string.dialog_confirm),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}



/**
 * Renders with a zh locale and a no-op callback.
 */
@Preview(locale = "zh")
@Composable
fun NewUserChangeIconDialogContentPreview() {
    NewUserChangeIconDialogContent({})
}
