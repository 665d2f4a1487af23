package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.codeutils.AppUtils

/**
 * State behind the gallery's partial media access tip: whether full access to a media kind is
 * granted, and who takes over when the user asks to widen the access.
 */
class MediaPager private constructor() {
    private var callback: PermissionCallback? = null
    private val grantedStates = HashMap<MediaPermissionType, MutableState<Boolean>>()

    fun setCallback(callback: PermissionCallback) {
        this.callback = callback
    }

    /** Re-checked on every read, so a grant made in the system dialog shows on the next composition. */
    fun permissionGrantedState(permission: MediaPermissionType): State<Boolean> {
        val granted = PermissionUtils.arePermissionsGranted(AppUtils.getAppContext(), *permission.permissions())
        val state = grantedStates.getOrPut(permission) { mutableStateOf(granted) }
        state.value = granted
        return state
    }

    /** Reads again every kind asked about so far, e.g. once the user changed the access. */
    fun reload(context: Context) {
        grantedStates.forEach { (permission, state) ->
            state.value = PermissionUtils.arePermissionsGranted(context, *permission.permissions())
        }
    }

    /** Hands the request to the callback, which asks the system for full access. */
    fun request(permission: MediaPermissionType) {
        callback?.proceed()
    }

    companion object {
        fun create(): MediaPager = MediaPager()
    }
}
