/*
 * Sealed login state: a logged-in user with a name and id, or one shared logged-out object.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import java.util.Locale

sealed class UserState {
    data class LoggedIn(val userName: String, val userId: String) : UserState() {
        @Composable
        fun getDisplayId(): String {
            val configuration = LocalConfiguration.current
            // Only the language code of the first locale is compared, so any Chinese locale,
            // whatever its region, gets the Chinese label.
            val isChinese = configuration.locales[0]?.language == Locale.CHINA.language

            return if (isChinese) "用户id:$userId"
            else "User ID:$userId"
        }
    }

    object LoggedOut : UserState()
}
