package unnamed

import com.ralbenex.makeup.sdk.config.MakeupConfig

/** One face's makeup as the renderer draws it: the face and the config applied to it. */
data class AppliedMakeup(val makeupState: MakeupState, val config: MakeupConfig)
