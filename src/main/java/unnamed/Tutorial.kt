/*
 * Declares a kotlinx-serializable data class carrying a single integer, blurAmbiguity.
 */
package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name stays fixed even if the Kotlin class is renamed or moved.
 */
@Serializable
@SerialName("com.telsatec.facemosaic.page.tutorial.Tutorial")
data class Tutorial(val blurAmbiguity:Int)
