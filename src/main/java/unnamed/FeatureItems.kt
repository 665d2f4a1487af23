package unnamed

import com.ralbenex.commont.R as CommontR
import com.ralbenex.body.R as BodyR
import com.ralbenex.telsatec.R

/**
 * The main screen's featured cards, in the order they are shown: each card's type is the id
 * MainFeatureDispatcher opens, and its guide area is the bit the first landscape guide page
 * points a line at (4, 8, 16).
 */
object FeatureItems {

    @JvmStatic
    fun getFeatureItems(): List<FeaturedFeatureItem> = listOf(
        FeaturedFeatureItem(
            CommontR.string.function_photo_erase,
            R.drawable.ic_function_photo_eraser,
            CommontR.drawable.banner_delete_object,
            FeatureTagConstants.FeatureTagValues.PhotoEraserFeature,
            4,
        ),
        FeaturedFeatureItem(
            BodyR.string.beautify_function_title_facial_remodeling,
            R.drawable.ic_function_portrait_beauty,
            CommontR.drawable.banner_facial_reshaping,
            FeatureTagConstants.FeatureTagValues.FaceReshapeFeature,
            8,
        ),
        FeaturedFeatureItem(
            CommontR.string.function_photo_fix,
            R.drawable.ic_function_photo_fix,
            CommontR.drawable.banner_replace_eliminate,
            FeatureTagConstants.FeatureTagValues.PhotoFixFeature,
            16,
        ),
    )
}
