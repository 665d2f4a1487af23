package unnamed

import androidx.compose.runtime.Composable

/** Gives the image request (the model an image loader takes) that shows a material of a list. */
interface MaterialRequestFactory<T> {
    @Composable
    fun createRequest(item: T): Any
}
