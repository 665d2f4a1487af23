/*
 * Keeps a color history list in two synced forms: a Compose snapshot list for the UI and a
 * parcelable list stored in MMKV. It also works out how many two-row pages that history fills at a
 * given width. The parcelable is loaded lazily on first use. updatePaging fills the snapshot list
 * from the parcelable, stores the width and recomputes paging, so it should run before colors is
 * read by index. addColor and deleteColorAt change both lists at the same index, mark a save as
 * pending and recompute paging. Nothing reaches MMKV until saveColors is called.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.widget.colorpicker.widget.ColorViewPagerHelper.ColorParcelable
import com.tencent.mmkv.MMKV
import unnamed.LogUtils2

/**
 * 负责颜色的持久化以及分页计算逻辑
 */
class ColorHistoryState {

    private val storageKey: String = "pickerColorList"

    /**
     * The JVM getter is renamed so it does not clash with the signature of getColorParcelable
     * below.
     */
    @get:JvmName("loadedColorParcelable")
    private val colorParcelable by lazy { loadColorParcelable() }

    /**
     * Stays empty until updatePaging copies the parcelable's ARGB ints into it. After that, each
     * index matches colorParcelable.colorList.
     */
    val colors: SnapshotStateList<Color> = mutableStateListOf()

    /**
     * Holds one page of one item until the first recalculation replaces it.
     */
    val pagingState: MutableState<PagingResult> =
        mutableStateOf(PagingResult(totalPages = 1, itemsPerPage = 1))

    /**
     * Stores the width last given to updatePaging, which recalculatePaging reads. At 0.dp the
     * division still yields at least one item per row.
     */
    var previousMaxWidth: Dp = 0.dp

    private val itemWidth: Dp = 28.dp

    data class PagingResult(val totalPages: Int, val itemsPerPage: Int)

    /**
     * Set only by a successful add or delete and cleared by saveColors, so a save with no changes
     * does nothing.
     */
    private var pendingSave = false

    fun loadColorParcelable(): ColorParcelable {
        // If MMKV throws or returns null, the history falls back to red, green and blue, and that
        // default is written only after a later change is saved.
        return runCatching {
            MMKV.defaultMMKV().decodeParcelable(storageKey, ColorParcelable::class.java)
        }.getOrNull() ?: ColorParcelable(
            arrayListOf(
                Color.Red.toArgb(),
                Color.Green.toArgb(),
                Color.Blue.toArgb(),
            )
        )
    }

    /**
     * Returns the shared lazy instance. Editing its list directly skips colors, pendingSave and
     * paging.
     */
    fun getColorParcelable(): ColorParcelable {
        return colorParcelable
    }

    fun updatePaging(maxWidth: Dp): State<PagingResult> {
        val logger = LogUtils2
        val methodCount = logger.config.methodCount
        val methodOffset = logger.config.methodOffset
        if (logger.config.isEnabled) {
            val savedCount: Int
            val savedOffset: Int
            synchronized(logger.config) {
                savedCount = logger.config.methodCount
                savedOffset = logger.config.methodOffset
            }
            // Log with the current stack settings, restoring the saved ones unless changed meanwhile
            logger.config.methodCount = methodCount
            logger.config.methodOffset = methodOffset
            try {
                LogUtils2.logWithSizes(
                    "ColorHistoryState",
                    "Paging called with maxWidth: $maxWidth, previous maxWidth: $previousMaxWidth",
                    colorParcelable.colorList.size,
                    colors.size
                )
            } finally {
                synchronized(logger.config) {
                    if (logger.config.methodCount == methodCount && logger.config.methodOffset == methodOffset) {
                        logger.config.methodCount = savedCount
                        logger.config.methodOffset = savedOffset
                    }
                }
            }
        }
        // Only the sizes are compared, so a list of the same length with different values is not
        // copied again.
        if (colorParcelable.colorList.size != colors.size) {
            colors.clear()
            colorParcelable.colorList.forEach { colors.add(Color(it)) }
        }
        // The width must be stored before recalculatePaging, which reads it rather than taking a
        // parameter.
        previousMaxWidth = maxWidth
        recalculatePaging()
        return pagingState
    }

    fun saveColors() {
        if (!pendingSave) {
            return
        }
        // A failed write is swallowed, but pendingSave is still cleared, so it is not retried
        // until the next change.
        runCatching {
            MMKV.defaultMMKV().encode(storageKey, colorParcelable)
        }
        pendingSave = false
    }

    fun addColor(color: Color) {
        // Duplicates are accepted. The parcelable gets the ARGB int, which drops any non-sRGB
        // color space.
        if (colors.add(color)) {
            colorParcelable.colorList.add(color.toArgb())
            pendingSave = true
            recalculatePaging()
        }
        // The log runs whether or not the add took place.
        val logger = LogUtils2
        val methodCount = logger.config.methodCount
        val methodOffset = logger.config.methodOffset
        if (!logger.config.isEnabled) {
            return
        }
        val savedCount: Int
        val savedOffset: Int
        synchronized(logger.config) {
            savedCount = logger.config.methodCount
            savedOffset = logger.config.methodOffset
        }
        // Log with the current stack settings, restoring the saved ones unless changed meanwhile
        logger.config.methodCount = methodCount
        logger.config.methodOffset = methodOffset
        try {
            LogUtils2.logWithSize(
                "ColorHistoryState",
                "addColor: $color, new size: ${colors.size}",
                colorParcelable.colorList.size
            )
        } finally {
            synchronized(logger.config) {
                if (logger.config.methodCount == methodCount && logger.config.methodOffset == methodOffset) {
                    logger.config.methodCount = savedCount
                    logger.config.methodOffset = savedOffset
                }
            }
        }
    }

    fun deleteColorAt(index: Int) {
        // An out-of-range index is ignored without error, but the log below is still written.
        if (index in colors.indices) {
            colors.removeAt(index)
            colorParcelable.colorList.removeAt(index)
            pendingSave = true
            recalculatePaging()
        }
        val logger = LogUtils2
        val methodCount = logger.config.methodCount
        val methodOffset = logger.config.methodOffset
        if (!logger.config.isEnabled) {
            return
        }
        val savedCount: Int
        val savedOffset: Int
        synchronized(logger.config) {
            savedCount = logger.config.methodCount
            savedOffset = logger.config.methodOffset
        }
        // Log with the current stack settings, restoring the saved ones unless changed meanwhile
        logger.config.methodCount = methodCount
        logger.config.methodOffset = methodOffset
        try {
            LogUtils2.logWithSize(
                "ColorHistoryState",
                "deleteColorAt: $index, new size: ${colors.size}",
                colorParcelable.colorList.size
            )
        } finally {
            synchronized(logger.config) {
                if (logger.config.methodCount == methodCount && logger.config.methodOffset == methodOffset) {
                    logger.config.methodCount = savedCount
                    logger.config.methodOffset = savedOffset
                }
            }
        }
    }

    fun getColorCount(): Int = colors.size

    fun getColorAt(index: Int): Color {
        // An invalid index gives Color.Unspecified instead of throwing.
        return if (index in colors.indices) colors[index] else Color.Unspecified
    }

    fun getItemWidth(): Dp = itemWidth

    private fun recalculatePaging() {
        val fallbackWidth = itemWidth
        val segmentSpace = 10.dp
        val availableWidth = previousMaxWidth

        // Spacing is counted once more than the gaps so that n items plus n-1 gaps fit. For
        // example, at 100.dp: (100+10)/(28+10) = 2.89, which truncates to 2 per row, giving 4 per
        // page.
        val maxItemsInRow = maxOf(1, ((availableWidth + segmentSpace) / (fallbackWidth + segmentSpace)).toInt())
        val itemsPerRowWithAdd = maxItemsInRow * 2

        // One slot is counted beyond the colors. With 5 colors and 4 per page, (6+3)/4 = 2 pages.
        val totalItems = colors.size + 1
        val pagesCount = maxOf(1, (totalItems + itemsPerRowWithAdd - 1) / itemsPerRowWithAdd)

        pagingState.value = PagingResult(totalPages = pagesCount, itemsPerPage = itemsPerRowWithAdd)
    }
}
