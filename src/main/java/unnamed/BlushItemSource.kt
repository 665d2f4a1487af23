/*
 * Builds thirteen blush materials when the source is constructed. Each has an ARGB colour, a
 * string id and a name resource, and all share the same starting intensity and range.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.makeup.SliderItemController

/** The blush colours, one per named shade; getItems returns the same list on every call. */
class BlushItemSource : SliderItemController.ItemSource<MakeupMaterial> {

    /**
     * Each BlushItemSource instance builds its own list, while repeated getItems calls on that
     * instance return it unchanged.
     */
    private val materials: List<MakeupMaterial> = listOf(
        blush(0xFFF4A7A0, "sweet_peach", R.string.blush_color_sweet_peach),
        blush(0xFFF7B7C5, "sakura_bloom", R.string.blush_color_sakura_bloom),
        blush(0xFFE8A3AE, "rose_whisper", R.string.blush_color_rose_whisper),
        blush(0xFFE07A86, "coral_rose", R.string.blush_color_coral_rose),
        blush(0xFFD9849A, "cool_rose", R.string.blush_color_cool_rose),
        blush(0xFFC9506A, "berry_kiss", R.string.blush_color_berry_kiss),
        blush(0xFFF28C6B, "tipsy_sunset", R.string.blush_color_tipsy_sunset),
        blush(0xFFE37256, "burnt_coral", R.string.blush_color_burnt_coral),
        blush(0xFFE7A96B, "honey_glow", R.string.blush_color_honey_glow),
        blush(0xFFC8734F, "golden_terracotta", R.string.blush_color_golden_terracotta),
        blush(0xFFD2693C, "terracotta_sun", R.string.blush_color_terracotta_sun),
        blush(0xFFC9A7E3, "icy_lavender", R.string.blush_color_icy_lavender),
        blush(0xFFA8679B, "grape_sorbet", R.string.blush_color_grape_sorbet),
    )

    override fun getItems(): List<MakeupMaterial> = materials

    /**
     * argb is read as 0xAARRGGBB, so 0xFFF4A7A0 is fully opaque. The starting intensity 0.35 is
     * the midpoint of the range 0 to 0.7.
     */
    private fun blush(argb: Long, id: String, nameRes: Int) =
        MakeupMaterial(color = Color(argb), intensity = 0.35f, intensityRange = 0f..0.7f, id = id, nameRes = nameRes)
}
