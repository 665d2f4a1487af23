package unnamed

import com.ralbenex.body.R
import com.ralbenex.makeup.sdk.config.MakeupConfig

/**
 * The lipstick styles the lipstick panel offers, in [MakeupConfig]'s style order; getStyles
 * returns the same list on every call. Every style takes the intensity 0..1 and starts at the
 * config's default lipstick intensity; the shader parameters keep [LipstickStyleMaterial]'s
 * defaults.
 */
class LipstickStyleSource {

    private val styles: List<LipstickStyleMaterial> = listOf(
        style(MakeupConfig.LIPSTICK_STYLE_CLASSIC, "classic", R.drawable.lipstick_style_classic),
        style(MakeupConfig.LIPSTICK_STYLE_GRADIENT, "gradient", R.drawable.lipstick_style_gradient),
        style(MakeupConfig.LIPSTICK_STYLE_GLOSSY, "glossy", R.drawable.lipstick_style_glossy),
        style(MakeupConfig.LIPSTICK_STYLE_VELVET, "velvet", R.drawable.lipstick_style_velvet),
        style(MakeupConfig.LIPSTICK_STYLE_LIP_LINER, "lip_liner", R.drawable.lipstick_style_lip_liner),
    )

    fun getStyles(): List<LipstickStyleMaterial> = styles

    private fun style(style: Int, id: String, iconRes: Int) = LipstickStyleMaterial(
        style = style,
        intensityRange = 0f..1f,
        defaultIntensity = MakeupConfig().lipstickIntensity,
        id = id,
        iconRes = iconRes,
    )
}
