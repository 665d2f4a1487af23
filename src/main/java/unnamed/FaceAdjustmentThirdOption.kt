package unnamed

import androidx.compose.runtime.Composable

/**
 * The face-adjustment panel's select-face button: shown once several faces are found; a tap
 * starts or ends editing one face, and it is highlighted while one face is edited.
 */
@Composable
fun FaceAdjustmentThirdOption(state: FaceAdjustmentState, windowMode: Int) {
    FacialRemodelingSingleFaceEditButton(
        visible = state.isSessionReady(),
        windowMode = windowMode,
        enabled = state.isSessionDirty(),
        highlighted = state.hasHistory(),
        initialPopupVisible = { false },
        onClick = state::finishSession,
    )
}
