package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.runtime.State
import com.ralbenex.account.moudle.UpdateAppModel

/**
 * updateState is a Compose State, so readers recompose when it changes.
 */
data class AboutUsInfo(
    val appName: String,
    @param:DrawableRes val appIcon: Int,
    val versionName: String,
    val copyright: String,
    val recordNumber: String,
    val updateState: State<UpdateAppModel.DataBean?>,
)
