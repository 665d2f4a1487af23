package com.ralbenex.commont.render.crop

/**
 * A crop size as the size warnings get it: packed like Compose's IntSize (width in the high 32
 * bits, height in the low 32), shown as "width×height".
 */
internal fun formatSize(size: Long): String = "${(size shr 32).toInt()}×${size.toInt()}"
