package unnamed

import androidx.compose.ui.graphics.Color
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PickColorCoroutine(
    private val colorScrollState: ColorScrollState,
    private val whitenFixState: WhitenFixState,
) {


    private var savedColor: Color = Color.Transparent

    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // The picked color is also kept in a field; this call's own copy is passed on after the delay.
            val pickedColor = colorScrollState.pickColor()
            savedColor = pickedColor

            delay(10)
            whitenFixState.setColor(pickedColor)

        } catch (e: Exception) {
            // Cancellation is not a failure here, so it gets no toast.
            if (e !is CancellationException) {
                ToastUtils.show("Pick color failed: ${e.message}")
            } else {
                throw e
            }
        }


    }
}
