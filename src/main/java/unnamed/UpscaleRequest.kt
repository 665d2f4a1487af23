package unnamed

import androidx.annotation.IntRange

class UpscaleRequest(
val action: String = "MakeSuperResolutionImage",
val url: String,
val upscaleFactor: Int = 2,
val outputFormat: String = "jpg",
@IntRange(from = 30, to = 100)
val outputQuality: Int = 95
) {

    /**
     * All three methods emit the same five keys in the same order. Change them together. Numbers
     * go out as decimal strings, so upscaleFactor 2 is sent as "2".
     */
    fun forEachEntry(block: (String, String) -> Unit) {
        block("Action", action)
        block("Url", url)
        block("UpscaleFactor", upscaleFactor.toString())
        block("OutputFormat", outputFormat)
        block("OutputQuality", outputQuality.toString())
    }

    fun buildParams(): d5f {
        return is7.a().apply {
            a("Action", action)
            a("Url", url)
            a("UpscaleFactor", upscaleFactor.toString())
            a("OutputFormat", outputFormat)
            a("OutputQuality", outputQuality.toString())
        }.c()
    }

    fun putParamsInto(map: MutableMap<String, String>) {
        map["Action"] = action
        map["Url"] = url
        map["UpscaleFactor"] = upscaleFactor.toString()
        map["OutputFormat"] = outputFormat
        map["OutputQuality"] = outputQuality.toString()
    }
}
