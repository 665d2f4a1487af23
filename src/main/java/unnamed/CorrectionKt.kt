/*
 * Attaches a CorrectionFragment to a remembered correction state and keeps the drawing view it
 * hands back updated with the current density. It then renders CorrectionUI with a style chosen
 * from the dark mode value.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.ralbenex.commont.render.correction.CorrectionDraw

@Composable
internal fun Correction(darkModeState: State<Int>,correctionFragment: CorrectionFragment, modifier: Modifier) {

    val state = rememberCorrectionState()
    // Assigning a Ref does not recompose. It stays null until the fragment's callback delivers the
    // view.
    val drawView = remember {
        Ref<CorrectionDraw>()
    }

    val context = LocalContext.current
    val density = LocalDensity.current

    // Restarts only when the state or fragment instance changes. The context and density are the
    // ones captured at launch.
    LaunchedEffect(state,correctionFragment) {
        correctionFragment.attachCorrection(context,state,density) { corView->
            drawView.value = corView
        }
    }

    // 密度变化 同步
    SideEffect {
        // Runs after each recomposition. Before attach the ref is null, so nothing is updated.
        drawView.value?.updateDensity(density)
    }


    val darkMode by darkModeState

    // Rebuilt only when darkMode changes. When getWPA is true it uses a white, unpadded layout
    // with an action bar; otherwise it uses the defaults.
    val correctionStyle = remember(darkMode){
        if(WindowMode.Companion.getWPA(darkMode)) {
            CorrectionStyle(
                rootModifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                targetAreaStrokeColor = Color.Transparent,
                targetAreaColor = Color.White,
                targetBoundaryColor = Color(0xFFFBFBFB),
                uiLayerPadding = PaddingValues.Zero,
                showActionBar = true,
            )
        } else {
            CorrectionStyle()
        }
    }

    CorrectionUI(modifier,state,correctionStyle)
}
