/*
 * Carries an error code and its cause, with a message resource defaulting to share_result_fail.
 */
package unnamed

import androidx.annotation.StringRes
import com.ralbenex.exporter.R

class ResourceErrorMessage(
    override val errorCode: Int,
    val cause: Throwable,
    @StringRes resId: Int = R.string.share_result_fail
) : BeautyParam(resId), ErrorCodeSource {
    val throwable: Throwable get() = cause
}
