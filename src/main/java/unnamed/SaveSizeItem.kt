/*
 * Builds a group option for a save size, labelled with its dimensions as width*height (e.g.
 * 1080*1920) and a fixed description.
 */
package unnamed

import androidx.compose.ui.unit.IntSize
import com.ralbenex.exporter.R

open class SaveSizeItem(title: StringResolver3, size: IntSize, content: ComposableContent? = null ) : GroupItem<IntSize>(title, StringResolver3.fromString("${size.width}*${size.height}"), StringResolver3.fromResId(R.string.save_size_description), content, size)
