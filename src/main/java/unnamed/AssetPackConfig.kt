package unnamed

import com.ralbenex.delivery.FeatureModules

/**
 * The asset packs the app delivers on demand: the packs of each feature module this build allows
 * (see [FeatureModules]).
 */
object AssetPackConfig {

    fun getAssetPackNames(): List<String> =
        FeatureModules.getFeatures(true).flatMap { FeatureModules.getModuleNames(it.id) }
}
