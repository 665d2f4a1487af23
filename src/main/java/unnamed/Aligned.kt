package unnamed

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Content of aspect ratio [ratio] (width / height), placed by [alignment] inside the space it is given. */
fun Modifier.aligned(ratio: Float, alignment: Alignment): Modifier =
    this.wrapContentSize(alignment).aspectRatio(ratio)
