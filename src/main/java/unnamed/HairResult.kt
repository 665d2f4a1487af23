package unnamed

import androidx.compose.ui.graphics.Color

/**
 * One hairstyle entry of the AI hair screen: a preset style or a generated result. It is the image
 * loader's request data, so equal entries share one request.
 */
data class HairResult(
    val name: String,
    val image: Any?,
    val prompts: List<String>,
    val fringe: Boolean = false,
    val isVip: Boolean = false,
) {
    /** Set while the entry is waiting for its first generation. */
    var isGenerating: Boolean = false

    /** Set once a generation for this entry has succeeded. */
    var isBusyFlag: Boolean = false

    /** The request key of the first successful generation, reused for later ones. */
    var cacheKey: String? = null

    var color: Color = Color.Unspecified

    /** A generated entry can be shown again without the network. */
    fun isCached(): Boolean = !cacheKey.isNullOrBlank()
}

fun emptyStyleOptions(): List<String> = emptyList()
