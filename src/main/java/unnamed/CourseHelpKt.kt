/*
 * Draws a full-screen white help page with a header row and a list below it. The header holds a
 * tinted back icon and a centred bold title. Each list row draws itself through its own
 * courseContent(). Tapping the icon only calls onBack, so closing the page is up to the caller.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R
import com.ralbenex.commont.helper.CourseItem

/**
 * The title is a string resource id that is resolved during composition. The list is shown in
 * order, and an empty list leaves only the header.
 */
@Composable
fun CourseHelp(@StringRes title: Int, list: List<CourseItem>, onBack: () -> Unit) {
    WithNoRippleIndication {
        // statusBarsPadding comes after background, so white fills the area behind the status bar
        // while the content starts below it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Modifier order sets the sizes: the 10dp padding and 40dp size make a 40dp tap
                // box, and clickable covers all of it. The two later 5dp paddings then inset the
                // solidBorder and the icon, so the tap target is larger than the drawn glyph.
                Image(
                    painterResource(R.drawable.icon_black_back),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(10.dp)
                        .size(40.dp)
                        .clickable { onBack() }
                        .padding(5.dp)
                        .solidBorder(
                            6.dp, 0.dp, 6.dp,
                            Color(0x0F000000),
                            Color(0xB3FFFFFF),
                            CircleShape
                        )
                        .padding(5.dp),

                    colorFilter = ColorFilter.tint(Color.Black)
                )

                // The title is centred across the full header width, not in the space beside the
                // icon.
                Text(
                    stringResource(title),
                    Modifier.align(Alignment.Center),
                    color = Color.Black,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold,
                )
            }
            LazyColumn (   contentPadding = PaddingValues(
                horizontal = 20.dp,
                vertical = 10.dp
            ), verticalArrangement = Arrangement.spacedBy(20.dp)){
                // No key is given, so rows are keyed by their position.
                items(list) { item ->
                    item.courseContent()
                }
            }
        }
    }

}
