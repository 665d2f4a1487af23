package unnamed

import com.ralbenex.newphotofix.controller.adjust.mask.ShapeMask
import com.ralbenex.newphotofix.ui.controller.adjust.AdjustController

/**
 * One undo step of the photo-fix adjust panel: the global adjustment, the local (masked) one, the
 * cached mask's key, the outline selector's state, the mask mode (0 a drawn mask, otherwise a
 * shape) and the mask shapes.
 */
data class AdjustmentSnapshot(
    val adjustData: AdjustPresetData,
    val localData: AdjustPresetData,
    val maskKey: String?,
    val selector: AdjustController.SaveData?,
    val mode: Int,
    val shapes: List<ShapeMask.Data>,
)
