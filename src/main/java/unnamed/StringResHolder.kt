/*
 * Sealed base whose subtypes each carry a title string resource id.
 */
package unnamed

import androidx.annotation.StringRes

sealed class StringResHolder(@StringRes val titleRes: Int)
