/*
 * Holds hair color settings: fixed accent, shadow and white colors, values copied from a
 * HairColorItems palette, a lazily decoded icon and a memoized list of color choices. Both
 * loadColorItems and defaultItems fill cachedItems, and whichever runs first decides what later
 * calls return.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import com.ralbenex.commont.R
import java.io.File

/**
 * 发色配置，提供颜色列表与调色板
 */
class HairColorConfig {

  var cachedItems: List<ColorChoice>? = null
    private set

  @Stable
  fun pickColor(pickFront: Boolean): Color = if (pickFront) accentColor else shadowColor

  private val cacheFileLazy = lazy { FileUtils.getFile("hairColor") }
  val cacheFile: File get() = cacheFileLazy.value

  /**
   * 加载颜色列表，从资源或缓存
   */
  @Stable
  fun loadColorItems(context: Context): List<ColorChoice> {
    // Any cached list is returned as is, including the two-item fallback stored by defaultItems,
    // in which case the resource colors are never loaded.
    cachedItems?.let { return it }

    val items = mutableListOf<ColorChoice>()
    items.add(ColorChoice.NoneColor())
    items.add(noneItem)

    val colorArray = context.resources.getIntArray(com.ralbenex.body.R.array.hari_color_list)
    // Each resource color becomes a StaticColor that shares cacheFile, and only the first five are
    // selected. For example, eight colors give ten items, and the colors at indexes 0 to 4 are the
    // ones marked.
    colorArray.forEachIndexed { index, color ->
      items.add(
        ColorChoice.StaticColor(
          color = Color(color),
          directory = cacheFile,
          isSelected = index < 5
        )
      )
    }

    return items.also { cachedItems = it }
  }

  val accentColor = Color(61, 115, 255, 255)
  val shadowColor = Color(0x0F, 0x17, 0x2A)

  val palette = HairColorItems()

  val surfaceColor = palette.surface
  val backgroundColor = palette.background
  val borderColor = palette.border
  val secondaryColor = palette.secondary
  val tertiaryColor = palette.tertiary
  val whiteColor = Color(255, 255, 255, 250)
  private val iconBitmapLazy = lazy { ImageUtils.decodeResource(R.drawable.ic_hair) }
  val iconBitmap: Bitmap? get() = iconBitmapLazy.value
  val noneItem = ColorChoice.CustomColor(
    color = Color.hsl(45f, 0.3f, 0.5f)
  )

  /**
   * 获取默认颜色列表
   */
  val defaultItems: List<ColorChoice>
    @Stable get() = cachedItems ?: run {
      val fallback = mutableListOf<ColorChoice>()
      fallback.add(ColorChoice.NoneColor())
      fallback.add(noneItem)
      cachedItems = fallback
      fallback
    }
}
