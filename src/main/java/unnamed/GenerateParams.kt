package unnamed

import com.ralbenex.commont.source.ImageSource

/**
 * What one AI painting request asks for: an optional source image, the user's own text and the
 * style prompt picked beside it. An empty userInput stands for an image request.
 */
class GenerateParams(
    val type: ImageSource? = null,
    val userInput: String = "",
    val promptText: String = "",
) {
    fun prompt(): String = userInput

    fun extraPrompt(): String = promptText

    fun imageSource(): ImageSource? = type

    // An image request: no text was given, so the caller picks an image first.
    fun isChecked(): Boolean = userInput.isEmpty()

    fun isEmpty(): Boolean = type == null && userInput.isEmpty() && promptText.isEmpty()
}
