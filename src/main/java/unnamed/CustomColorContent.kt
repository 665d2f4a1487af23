package unnamed

import androidx.compose.ui.graphics.Color

 /**
  * Tool content that carries a single Compose color.
  */
 data class CustomColorContent(
    val color: Color
) : ToolContent()
