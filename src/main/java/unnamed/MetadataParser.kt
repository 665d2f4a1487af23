/*
 * Builds a FaceWarpMetadata from JSON text or a file's contents, with one WarpEffect per entry of
 * the effects array. A missing or non-positive formatVersion is reported and yields null, while
 * other malformed input throws.
 */
package unnamed

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object MetadataParser {
    fun parse(json: String): FaceWarpMetadata? {
        val root = JSONObject(json)
        val formatVersion = root.optInt("formatVersion", -1)
        // optInt gives -1 for a missing or non-numeric key, so an absent, zero or negative version
        // all end up here.
        if (formatVersion <= 0) {
            ErrorReporter.report("invalid metadata formatVersion ", formatVersion)
            return null
        }
        // A missing effects array gives an empty effects list rather than a failure.
        val effectsArray = root.optJSONArray("effects") ?: JSONArray()
        val effects = ArrayList<WarpEffect>(effectsArray.length())
        for (index in 0 until effectsArray.length()) {
            val obj = effectsArray.getJSONObject(index)
            val sampleArray = obj.getJSONArray("sampleStrengths")
            val sampleStrengths = ArrayList<Int>(sampleArray.length())
            for (sampleIndex in 0 until sampleArray.length()) {
                sampleStrengths += sampleArray.getInt(sampleIndex)
            }
            effects += WarpEffect(
                canonicalName = obj.getString("canonicalName"),
                sourceName = obj.getString("sourceName"),
                label = obj.optString("label").ifEmpty { null },
                generationMode = obj.optString("generationMode").ifEmpty { null },
                schemaVersion = obj.getInt("schemaVersion"),
                strengthMode = StrengthMode.valueOf(obj.getString("strengthMode")),
                region = FaceRegion.valueOf(obj.getString("region")),
                pointCount = obj.getInt("pointCount"),
                calibrationFaceCount = obj.getInt("calibrationFaceCount"),
                sampleStrengths = sampleStrengths
            )
        }
        return FaceWarpMetadata(
            formatVersion = formatVersion,
            packageFileName = root.optString("packageFileName").ifEmpty { null },
            generatedAt = root.optString("generatedAt").ifEmpty { null },
            effects = effects
        )
    }

    /**
     * Reads the whole file as UTF-8 text before parsing.
     */
    fun parseFile(file: File): FaceWarpMetadata? = parse(file.readText())
}
