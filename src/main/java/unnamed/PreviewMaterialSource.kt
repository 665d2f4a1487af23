/*
 * Supplies the lipstick slider panel with a fixed list of 18 shades. The list is built in the
 * constructor: each shade call wraps a packed colour literal, a string id and a name resource into
 * one material, and getItems hands out the stored list in declaration order.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.makeup.SliderItemController

/**
 * The lipstick colours the lipstick panel offers, one per named shade; getItems returns the same
 * list on every call. No shade carries a badge (accessType 0).
 */
class PreviewMaterialSource : SliderItemController.ItemSource<LipstickColorMaterial> {

    /**
     * Built eagerly per instance, so every source object holds its own list. Adding a shade takes
     * one more shade entry with its own string resource.
     */
    private val materials: List<LipstickColorMaterial> = listOf(
        shade(0xFFC8102E, "signature_red", R.string.lipstick_color_signature_red),
        shade(0xFFE4A08A, "peach_nude", R.string.lipstick_color_peach_nude),
        shade(0xFFC98B86, "rosy_nude", R.string.lipstick_color_rosy_nude),
        shade(0xFFF3A6B5, "french_pink", R.string.lipstick_color_french_pink),
        shade(0xFFF07F6A, "soft_coral", R.string.lipstick_color_soft_coral),
        shade(0xFFE0453A, "sunlit_tomato", R.string.lipstick_color_sunlit_tomato),
        shade(0xFFE8475F, "strawberry_glaze", R.string.lipstick_color_strawberry_glaze),
        shade(0xFFB4767E, "dusty_mauve", R.string.lipstick_color_dusty_mauve),
        shade(0xFFB5656B, "desert_rose", R.string.lipstick_color_desert_rose),
        shade(0xFF9B4F3F, "warm_cocoa", R.string.lipstick_color_warm_cocoa),
        shade(0xFFA07B6B, "iced_mocha", R.string.lipstick_color_iced_mocha),
        shade(0xFF8E3B46, "berry_veil", R.string.lipstick_color_berry_veil),
        shade(0xFF8A2D3B, "spiced_berry", R.string.lipstick_color_spiced_berry),
        shade(0xFF7B1E2B, "ruby_wine", R.string.lipstick_color_ruby_wine),
        shade(0xFF6B2430, "cherry_cola", R.string.lipstick_color_cherry_cola),
        shade(0xFF4A0E1A, "oxblood", R.string.lipstick_color_oxblood),
        shade(0xFF3D0B16, "black_cherry", R.string.lipstick_color_black_cherry),
        shade(0xFF3A1635, "black_violet_berry", R.string.lipstick_color_black_violet_berry),
    )

    /**
     * Returns the stored reference, not a copy, so repeated calls on one instance yield the
     * identical list, read-only by its type.
     */
    override fun getItems(): List<LipstickColorMaterial> = materials

    /**
     * The colour is a Long because literals such as 0xFFC8102E exceed Int range. Compose's
     * Color(Long) reads the value as alpha, red, green, blue bytes.
     */
    private fun shade(argb: Long, id: String, nameRes: Int) =
        LipstickColorMaterial(color = Color(argb), id = id, nameRes = nameRes, accessType = 0)
}
