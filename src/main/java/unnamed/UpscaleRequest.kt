/*
 * Describes a super-resolution request and turns its five fields into string parameters in three
 * ways: a callback per entry, a new immutable map, or writes into a caller's map. All three use
 * the same keys in the same order and convert the numbers with toString.
 */
package unnamed

import androidx.annotation.IntRange
import com.google.common.collect.ImmutableMap

class UpscaleRequest(
val action: String = "MakeSuperResolutionImage",
val url: String,
val upscaleFactor: Int = 2,
val outputFormat: String = "jpg",
@IntRange(from = 30, to = 100)
val outputQuality: Int = 95
) {

    fun forEachEntry(block: (String, String) -> Unit) {
        block("Action", action)
        block("Url", url)
        block("UpscaleFactor", upscaleFactor.toString())
        block("OutputFormat", outputFormat)
        block("OutputQuality", outputQuality.toString())
    }

    fun buildParams(): ImmutableMap<String, String> {
        return ImmutableMap.builder<String, String>().apply {
            put("Action", action)
            put("Url", url)
            put("UpscaleFactor", upscaleFactor.toString())
            put("OutputFormat", outputFormat)
            put("OutputQuality", outputQuality.toString())
        }.build()
    }

    /**
     * Existing values under these keys are overwritten. Other entries are left as they are.
     */
    fun putParamsInto(map: MutableMap<String, String>) {
        map["Action"] = action
        map["Url"] = url
        map["UpscaleFactor"] = upscaleFactor.toString()
        map["OutputFormat"] = outputFormat
        map["OutputQuality"] = outputQuality.toString()
    }
}
