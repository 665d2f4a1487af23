@file:JvmName("MakeupMaterialColors")

package unnamed

import androidx.compose.ui.graphics.toArgb

/** The material's colour as an ARGB int; Java code can't read a Compose Color directly. */
fun MakeupMaterial.colorArgb(): Int = color.toArgb()
