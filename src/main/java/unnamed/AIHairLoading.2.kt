package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun AIHairLoading(
    hairGenerator: HairGenerator,
    isLoading: Boolean,
    isBusy: Boolean,
    onBack: () -> Unit,
) {
    AiCoreComposeTheme {
        val progressFlow = hairGenerator.progressFlow
        // Remembered per generator so onCancel keeps one reference across recompositions instead
        // of a fresh bound reference each time.
        val cancelLoad = remember(hairGenerator) {
            hairGenerator::cancelLoad
        }

        AICoreLoading(
            loadingType = 1,
            progressFlow = progressFlow,
            isLoading = isLoading,
            isBusy = isBusy,
            onBack = onBack,
            onCancel = cancelLoad
        )
    }
}
