package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralbenex.body.R

@Composable
fun ReshapeFloatingButton(viewModel: SelectionViewModel, personCount: Int) {
  val buttonEnabled = viewModel.hasPendingChanges()
  // personCount is passed straight through as the window mode.
  val buttonVisible = personCount
  val buttonText = R.string.reshape_multi_person_editing
  FacialRemodelingSingleFaceEditButton(
    modifier = Modifier,
    visible = buttonEnabled,
    windowMode = buttonVisible,
    enabled = viewModel.hasError(),
    highlighted = viewModel.isPending(),
    labelRes = buttonText,
    initialPopupVisible = { isSelectBodyEnabled() },
    onClick = viewModel::flush
  )
}

/**
 * Always false, so the popup lambda above never shows the tip at first.
 */
private fun isSelectBodyEnabled(): Boolean = false
