/*
 * A title bar laid out as a Row that spreads a back icon, a title and a save icon across its
 * width. SpaceBetween keeps the title between the two icons, and vertical centring lines all three
 * up. Both icons use the same modifier chain and call the caller's callbacks when tapped. The
 * caller's modifier sets the bar's size, as the preview does with full width and a 44dp height.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R

@Preview
@Composable
fun DefinitionHeadPreview() {
    // The preview passes no-op callbacks, so tapping an icon there does nothing.
    DefinitionHead(
        Modifier
            .fillMaxWidth()
            .height(44.dp),
        title = "无损放大",
        onBackClick = {},
        onSaveClick = {}
    )
}

/**
 * The modifier applies only to the Row. Without a width, SpaceBetween has no room to spread the
 * icons apart.
 */
@Composable
fun DefinitionHead(modifier : Modifier,title: String, onBackClick:() -> Unit, onSaveClick:() -> Unit){
    // Each icon's padding comes before clickable, so the 15dp margin lies outside the tap target.
    // Then size(30dp) followed by padding(5dp) leaves a 20dp icon inside the 30dp circle.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 左侧返回按钮
        Image(
            painter = painterResource(id = R.drawable.icon_black_back),
            contentDescription = "Back",
            modifier = Modifier
                .padding(start = 15.dp)
                .clickable(onClick = onBackClick)
                .solidBorder(6.dp, 0.dp, 6.dp, Color(0x0F000000), Color.White, CircleShape)
                .size(30.dp)
                .padding(5.dp)
        )
        // The title's colour carries its own alpha of 0xCC.
        Text(
            text = title,
            color = Color(0xCC0F172A),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium
        )
        // 右侧保存图标
        Image(
            painter = painterResource(id = R.drawable.ic_photo_save),
            contentDescription = "Save",
            modifier = Modifier.padding(end = 15.dp)
                .clickable(onClick = onSaveClick)
                .solidBorder(6.dp, 0.dp, 6.dp, Color(0x0F000000), Color.White, CircleShape)
                .size(30.dp)
                .padding(5.dp)
        )
    }
}
