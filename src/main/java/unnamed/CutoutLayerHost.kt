package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.telsatec.oneclickcutout.OneClickCutoutViewModel

/** The panel a cutout tool shows under the edit area. */
interface CutoutLayerHost {

    @Composable
    fun renderContent(model: OneClickCutoutViewModel, index: Int)

    /** Each host keeps its saveable state under its own key while another host is shown. */
    @Composable
    fun render(model: OneClickCutoutViewModel, holder: SaveableStateHolder, index: Int) {
        holder.SaveableStateProvider(this::class.java.name) {
            renderContent(model, index)
        }
    }
}
