/*
 * Shows a guide dialog with an image and tip text while both the caller's flag and dialogState are
 * true, and on dismiss hides it and records guide 0 as shown.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.Dialog
import com.ralbenex.album.R

open class AiHairStrategy : GalleryStrategy {

    /**
     * Read once when the object is built, so marking the guide shown later does not change this
     * value for an existing instance.
     */
    open var dialogState: MutableState<Boolean> = mutableStateOf(AiConfig.SettingsStore.shouldShowGuide(0))

    @DrawableRes
    open val guideImageRes: Int = R.mipmap.ic_album_guide_ai_hair

    @StringRes
    open val tipStringRes: Int = R.string.album_tip_ai_hair

    @Composable
    override fun Execute(show: Boolean) {
        if(!show) return

        if (dialogState.value) {
            Dialog(onDismissRequest = ::dismiss) {
                TipDialogContent(guideImageRes, tipStringRes, ::dismiss)
            }
        }
    }

    /**
     * Serves as both the dialog's outside-dismiss handler and the content's close callback;
     * setting the state to false drops the Dialog on the next recomposition.
     */
    open fun dismiss(){
        dialogState.value = false
        AiConfig.SettingsStore.markGuideShown(0)
    }
}
