package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralbenex.usercenter.R

/** The login screen's tab pieces: no divider under the tabs, and the login and register tab labels. */
object TabComposables {
    fun divider(): @Composable () -> Unit = {}

    fun loginTabContent(): @Composable ColumnScope.() -> Unit = { Text(stringResource(R.string.mine_login)) }

    fun registerTabContent(): @Composable ColumnScope.() -> Unit = { Text(stringResource(R.string.mine_register)) }
}
