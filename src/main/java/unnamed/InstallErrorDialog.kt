/*
 * Serializable holder for a single integer error state.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class InstallErrorDialog(
    val errorState: Int,
)
