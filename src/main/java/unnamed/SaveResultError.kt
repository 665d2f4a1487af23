package unnamed

import androidx.annotation.StringRes
import com.ralbenex.exporter.R

/**
 * 保存结果错误
 */
class SaveResultError(
    override val errorCode: Int,
    val cause: Throwable,
    @StringRes titleRes :Int = R.string.save_result_fail,
) : StabilityBase(titleRes), ErrorCodeSource {
}
