/*
 * Offers the export image format as a choice of JPEG, PNG and HEIF, keeping only the entries
 * ImageFormatSupport accepts, and holds the current choice in Compose state so the UI reads it as
 * it changes. onRequest narrows the options and picks a starting format from the incoming request.
 * saveState and onFinish write the choice and HEIF availability to a Bundle and read them back.
 * Choosing a value goes through the base class and then ShareActionHandler.
 */
package unnamed

import android.os.Bundle
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.exporter.R
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import kotlinx.coroutines.CoroutineScope

class FormatSetting(strategy: UnlockCacheStrategy) :
    ParameterBinding<String>(strategy) {

    /**
     * A var because onRequest and onFinish can drop HEIF later; each drop replaces the list rather
     * than changing it in place.
     */
    private var formats: List<GroupItem<String>> = listOf(
        GroupItem(
            primary = StringResolver3.fromText("JPEG"),
            secondary = null,
            tertiary = StringResolver3.fromResId(R.string.save_format_description_jpeg),
            payload = "jpeg",
        ),
        GroupItem(
            primary = StringResolver3.fromText("PNG"),
            secondary = null,
            tertiary = StringResolver3.fromResId(R.string.save_format_description_png),
            payload = "png",
        ),
        GroupItem(
            primary = StringResolver3.fromText("HEIF"),
            secondary = null,
            tertiary = StringResolver3.fromResId(R.string.save_format_description_format),
            payload = "heif",
        ),
    ).filter { ImageFormatSupport.isSupportedFormat(it.payload) }

    /**
     * first() throws NoSuchElementException if the support filter leaves no formats, so at least
     * one entry must pass it.
     */
    private val selectedFormatState: MutableState<GroupItem<String>> =
        mutableStateOf(formats.first())

    override val steps: StringResolver3 = StringResolver3.fromResId(R.string.save_format)

    private val parameterKey = "formatParameterState"
    override val key: String
        get() = parameterKey

    /**
     * Returns the same instance when the format already matches, for example png over png, and
     * copies only when it differs.
     */
    override fun transform(content: ContentScope, option: GroupItem<String>): ContentScope =
        if (option.payload == content.format) content else content.copy(format = option.payload)

    override fun saveState(bundle: Bundle) {
        bundle.putString(FORMAT_KEY, selectedFormat.payload)
        // Records whether HEIF is still offered, so a later onFinish can remove it again.
        bundle.putBoolean(HEIF_KEY, formats.any { it.payload == "heif" })
    }

    override fun applyAsync(scope: CoroutineScope, value: GroupItem<String>) {
        super.applyAsync(scope, value)
        ShareActionHandler.onShareAction(value.payload)
    }

    override fun onRequest(request: ImageExportRequest) {
        // PNG is the starting choice only when the request prefers it; every other request starts
        // on JPEG.
        val initial = if (ExportRequestUtils.prefersPng(request)) "png" else "jpeg"
        if (ExportRequestUtils.disallowsHeif(request)) {
            formats = formats.filter { it.payload != "heif" }
        }
        // If the starting format was filtered out, the current selection stays as it was.
        selectedFormat = formats.firstOrNull { it.payload == initial } ?: selectedFormat
    }

    var selectedFormat: GroupItem<String>
        get() = selectedFormatState.value
        set(value) {
            selectedFormatState.value = value
        }

    /**
     * Shows the description line of whichever format is currently selected.
     */
    override val range: StringResolver3 get() = getDefaultValue().tertiary
    override fun getDefaultValue(): GroupItem<String> = selectedFormat
    override fun applyValue(value: GroupItem<String>) {
        selectedFormat = value
    }

    override fun getOptions(): List<GroupItem<String>> = formats
    override fun createController(strategy: UnlockCacheStrategy): Session2 =
        strategy.strategyE

    override fun onFinish(request: ImageExportRequest, bundle: Bundle) {
        // A saved payload that no longer matches any option leaves the selection unchanged.
        bundle.getString(FORMAT_KEY)?.let { key ->
            selectedFormat = formats.firstOrNull { it.payload == key } ?: selectedFormat
        }
        // A missing key reads as false, so HEIF is also removed when the bundle never recorded it.
        if (!bundle.getBoolean(HEIF_KEY, false)) {
            formats = formats.filter { it.payload != "heif" }
        }
    }

    companion object {
        const val FORMAT_KEY = "format"
        const val HEIF_KEY = "heif"
    }
}
