/*
 * Adds a destination keyed by route type T to a navigation graph, using the provider's
 * DynamicActivityNavigator.
 */
package unnamed

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import com.telsatec.facemosaic.navigator.DynamicActivityNavigator
import com.telsatec.facemosaic.navigator.DynamicFeatureNavigatorDestinationBuilder
import kotlin.reflect.KType

inline fun <reified T : Any> NavGraphBuilder.dynamicFeature(
    typeMap: Map<KType, @JvmSuppressWildcards NavType<*>> = emptyMap(),
    noinline builder: DynamicFeatureNavigatorDestinationBuilder.() -> Unit
) {
    // The builder lambda configures the destination builder first, then destination() builds the
    // result and adds it to this graph.
    destination(
        DynamicFeatureNavigatorDestinationBuilder(
            provider.getNavigator(DynamicActivityNavigator::class.java),
            T::class,
            typeMap
        ).apply(builder)
    )
}
