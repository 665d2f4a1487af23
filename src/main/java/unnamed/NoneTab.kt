package unnamed

import com.ralbenex.newphotofix.R

/** The background's "original" entry: no proportion of its own, the image keeps its size. */
class NoneTab : CropRatio(0f, 0f, R.drawable.imagefix_bg_org_image)
