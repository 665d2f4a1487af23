package unnamed

import android.graphics.Bitmap

/** One skin-tone render: the filtered bitmap and the parameter it was rendered with. */
data class RenderOutput(val bitmap: Bitmap, val parameter: SkinToneTaskParam)
