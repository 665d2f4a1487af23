/*
 * Drives the AI-extension guide dialog: its visibility is a Compose state seeded from whether
 * guide 2 should still be shown, and dismiss hides it and marks guide 2 as shown in the settings
 * store.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.album.R

class AiExtensionStrategy : AiHairStrategy() {

    private var enabledState = mutableStateOf(AiConfig.SettingsStore.shouldShowGuide(2))
    private val iconRes = R.mipmap.ic_album_guide_ai_extension
    private val tipRes = R.string.album_tip_ai_extension

    init {
        LogUtils2.e("AiExtensionStrategy", enabledState.value)
    }

    /**
     * Assigning replaces the backing state object, so dismiss later writes to whichever state was
     * set last.
     */
    override var dialogState: MutableState<Boolean>
        get() = enabledState
        set(state) {
            enabledState = state
        }

    override val guideImageRes: Int
        get() = iconRes

    override val tipStringRes: Int
        get() = tipRes

    override fun dismiss() {
        enabledState.value = false
        AiConfig.SettingsStore.markGuideShown(2)
        LogUtils2.e("AiExtensionStrategy", enabledState.value)
    }
}
