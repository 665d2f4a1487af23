package unnamed

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telsatec.aiextension.bean.ExtensionPainter

/**
 * The AI extension's image area: the painter draws the checkerboard and the (extended) image,
 * fitted into the area.
 */
@Composable
fun AiExtensionContent(modifier: Modifier, painter: ExtensionPainter) {
    Image(painter = painter, contentDescription = null, modifier = modifier)
}
