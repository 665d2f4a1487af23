package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralbenex.body.R

@Composable
fun ReshapeFloatingButton(viewModel: SelectionViewModel, personCount: Int) {
  val buttonEnabled = viewModel.hasPendingChanges()
  // personCount is passed straight through as isSelected.
  val buttonVisible = personCount
  val buttonText = R.string.reshape_multi_person_editing
  FacialRemodelingSingleFaceEditButton(
    modifier = Modifier,
    isEnabled = buttonEnabled,
    isSelected = buttonVisible,
    isLoading = viewModel.hasError(),
    isMarketingEffect = viewModel.isPending(),
    iconResId = buttonText,
    isUnlocked = { isSelectBodyEnabled() },
    onClick = viewModel::onToggleSelectBodyButtonChange
  )
}

/**
 * Always false, so the isUnlocked lambda above never reports unlocked.
 */
private fun isSelectBodyEnabled(): Boolean = false
