package unnamed

import android.content.Context
import androidx.annotation.StringRes
import com.ralbenex.codeutils.AppUtils

/** Strings from the app's resources, formatted with the given arguments when there are any. */
object StringResolver2 {
    @JvmStatic
    fun getString(@StringRes resId: Int, vararg args: Any?): String = getString(AppUtils.getApplication(), resId, *args)

    @JvmStatic
    fun getString(context: Context, @StringRes resId: Int, vararg args: Any?): String =
        if (args.isEmpty()) context.getString(resId) else context.getString(resId, *args)

    /** The string resource [resId] with its styling kept. */
    @JvmStatic
    fun getText(@StringRes resId: Int): CharSequence = AppUtils.getApplication().getText(resId)

    @JvmStatic
    fun resolve(@StringRes resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun resolve(context: Context, @StringRes resId: Int, vararg args: Any?): String = getString(context, resId, *args)

    @JvmStatic
    fun format(@StringRes resId: Int, vararg args: Any?): String = getString(resId, *args)

    @JvmStatic
    fun formatString(@StringRes resId: Int, vararg args: Any?): String = getString(resId, *args)
}
