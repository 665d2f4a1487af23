/*
 * Immutable value type holding one hair-editing state: mode, stroke width, an orgHair group and a
 * hair group of color, intensity, gamma and saturation, an optional HairBean, a horizontal
 * mirroring flag, and nullable mesh-data and mask keys.
 */
package unnamed

import com.ralbenex.database.bean.HairBean

data class HairStateInfo(
    val modeType: Int,
    val strokeWidth: Float,
    val orgHairColor: ColorChoice,
    val orgHairIntensity: Float,
    val orgHairGamma: Float,
    val orgHairSaturation: Float,
    val hair: HairBean?,
    val hairColor: ColorChoice,
    val hairIntensity: Float,
    val hairGamma: Float,
    val hairSaturation: Float,
    val isHorizontalMirroring: Boolean,
    val meshDataKey: String?,
    val maskKey: String?
) {

    /**
     * Prints every constructor property in declaration order; nullable fields appear as null.
     */
    override fun toString(): String {
        return "HairStateInfo(modeType=$modeType, strokeWidth=$strokeWidth, orgHairColor=$orgHairColor, orgHairIntensity=$orgHairIntensity, orgHairGamma=$orgHairGamma, orgHairSaturation=$orgHairSaturation, hair=$hair, hairColor=$hairColor, hairIntensity=$hairIntensity, hairGamma=$hairGamma, hairSaturation=$hairSaturation, isHorizontalMirroring=$isHorizontalMirroring, meshDataKey=$meshDataKey, maskKey=$maskKey)"
    }
}
