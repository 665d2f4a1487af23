package unnamed

import com.ralbenex.commont.detection.DetectionOutline

/**
 * The delete-object canvas' detection tool (auto and text modes): it holds the outlines found in
 * the image and which of them the user has selected for erasing.
 */
interface OutlineLayer {
    /** The outlines found in the image, in display order. */
    fun currentOutlines(): List<DetectionOutline>

    fun isSelected(outline: DetectionOutline): Boolean

    fun setSelected(outline: DetectionOutline, selected: Boolean)

    /** Called with an outline whose selection changed; null removes the listener. */
    fun setOnSelectChangeListener(listener: ((DetectionOutline) -> Unit)?)
}
