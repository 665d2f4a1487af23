/*
 * Defines a dialog handle with key 1 whose content is a tappable column, a guidance image above
 * centered white text, where a tap anywhere in the column calls onClick. resolve accepts a request
 * only when its parameter is Unit.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ColorMatrixColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.photorecover.R

class GuideDialogHandle : DialogHandle<Unit>() {

    override val key: Int = 1

    @Composable
    override fun Content(
        data: Unit,
        onClick: () -> Unit
    ) {
        // The clickable modifier covers the whole column, image and text alike, so a tap on any
        // part of the content reaches onClick.
        Column(
            modifier = Modifier.clickable {
                onClick()
            },
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The filter is remembered, so it is built once and reused on recomposition. The
            // matrix keeps red, green and blue unchanged and takes output alpha from the input red
            // channel: a pixel with red at 0.2 ends with alpha 0.2, and pure black becomes fully
            // transparent.
            val colorFilter = remember {
                ColorMatrixColorFilter(
                    ColorMatrix(
                        floatArrayOf(
                            // Red Output
                            1.0f, 0f, 0f, 0f, 0f,
                            // Green Output
                            0f, 1.0f, 0f, 0f, 0f,
                            // Blue Output
                            0f, 0f, 1.0f, 0f, 0f,
                            // Alpha Output
                            1.0f, 0f, 0f, 0f, 0f
                        )
                    )
                )
            }

            // Coil loads the drawable resource given as the model; the contentDescription is null,
            // so accessibility services treat the image as decorative.
            AsyncImage(
                model = R.drawable.rnlarge_guidance,
                contentDescription = null,
                modifier = Modifier.size(180.dp),
                colorFilter = colorFilter
            )
            Text(
                text = stringResource(R.string.resolution_guide),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * The as? cast gives Unit when the request's parameter is Unit and null for any other
     * parameter, including null.
     */
    override fun resolve(p: DialogRequest<*>): Unit? {
        return p.parameter as? Unit
    }

}
