package unnamed

import android.content.Context
import android.content.res.Resources
import com.telsatec.aihair.R

/**
 * The AI hair screen's styles, read from two array resources whose items are string resources:
 * ai_hair_style_array holds the customizable styles, ai_hair_immobilization_array the preset
 * styles shown in the list (their pictures are ic_ai_hair_h1 … h6, in item order). A style's text
 * is its display name; its prompt is the string resource's entry name after the array's prefix.
 */
object HairStyleProvider {

    private val presetPictures = intArrayOf(
        R.mipmap.ic_ai_hair_h1, R.mipmap.ic_ai_hair_h2, R.mipmap.ic_ai_hair_h3,
        R.mipmap.ic_ai_hair_h4, R.mipmap.ic_ai_hair_h5, R.mipmap.ic_ai_hair_h6,
    )

    fun loadHairStyles(context: Context): List<HairResult> =
        readStyles(context.resources, R.array.ai_hair_style_array, "ai_hair_style_") { _ -> null }

    fun loadPresetStyles(context: Context): List<HairResult> =
        readStyles(context.resources, R.array.ai_hair_immobilization_array, "ai_hair_immobilization_") { index ->
            presetPictures.getOrNull(index)
        }

    private fun readStyles(
        resources: Resources,
        arrayRes: Int,
        prefix: String,
        pictureAt: (Int) -> Int?,
    ): List<HairResult> {
        val array = resources.obtainTypedArray(arrayRes)
        try {
            return (0 until array.length()).mapNotNull { index ->
                val nameRes = array.getResourceId(index, 0)
                if (nameRes == 0) return@mapNotNull null
                val prompt = resources.getResourceEntryName(nameRes).removePrefix(prefix).replace('_', ' ')
                HairResult(resources.getString(nameRes), pictureAt(index), listOf(prompt))
            }
        } finally {
            array.recycle()
        }
    }
}

/** The preset styles the AI hair list starts with. */
fun defaultHairStyles(context: Context): List<HairResult> = HairStyleProvider.loadPresetStyles(context)
