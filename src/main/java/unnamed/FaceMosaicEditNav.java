/*
 * Registers a navigation destination for the face mosaic edit screen, whose activity lives in a
 * dynamic feature module and is found by class name at runtime. registerDestination builds a
 * destination for the FaceMosaic route with a custom nav type for FaceMosaicRouteData, targets the
 * app's own package, and defers the activity lookup to a lazy that calls loadActivityClass. The
 * resolved class is kept in a static field, so later lookups skip reflection, and setActivityClass
 * can replace or clear that field.
 */
package unnamed;

import android.app.Activity;

import androidx.navigation.NavGraphBuilder;
import androidx.navigation.NavHostController;

import com.telsatec.facemosaic.navigator.DynamicActivityNavigator;
import com.telsatec.facemosaic.navigator.DynamicFeatureNavigatorDestinationBuilder;
import com.telsatec.facemosaic.page.edit.FaceMosaic;
import com.telsatec.facemosaic.page.edit.FaceMosaicRouteData;
import com.telsatec.facemosaic.page.edit.serializer.FaceMosaicRouteDataNavType;

import java.util.Map;

import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FaceMosaicEditNav {
   /**
    * Maps the Kotlin type of FaceMosaicRouteData to the nav type that encodes it, so a route
    * argument of that type can pass through navigation.
    */
   @NotNull
   public static final Map<KType, FaceMosaicRouteDataNavType> routeNavTypes = MapsKt.mapOf(TuplesKt.to(Reflection.typeOf(FaceMosaicRouteData.class),
         new FaceMosaicRouteDataNavType()));
   @Nullable
   public static KClass<? extends Activity> activityClass;

   @Nullable
   public static final KClass<? extends Activity> getCachedActivityClass() {
      return activityClass;
   }

   public static KClass<? extends Activity> registerDestination$lambda$0() {
      return loadActivityClass();
   }

   public static final void registerDestination(@NotNull NavGraphBuilder builder, @NotNull NavHostController navController) {
      Map navTypes = routeNavTypes;
      DynamicFeatureNavigatorDestinationBuilder route = new DynamicFeatureNavigatorDestinationBuilder(
         builder.getProvider().getNavigator(DynamicActivityNavigator.class),
         Reflection.getOrCreateKotlinClass(FaceMosaic.class),
         navTypes
      );
      route.setTargetPackage(navController.getContext().getPackageName());
      // The lazy defers loadActivityClass until the destination first asks for its activity, so
      // Class.forName is not called while the graph is built.
      route.setLazyActivityClass(LazyKt.lazy(FaceMosaicEditNav::registerDestination$lambda$0));
      builder.destination(route);
   }

   // Resolves the activity of the dynamic feature module by name and caches it.
   public static final KClass<? extends Activity> loadActivityClass() {
      try {
         // A class that was loaded or set earlier is returned without another reflective lookup.
         KClass cached = activityClass;
         if (cached != null) {
            return cached;
         }
         KClass kotlinClass = JvmClassMappingKt.getKotlinClass(Class.forName("com.telsatec.dynamicfeatureface.FaceMosaicEditActivity"));
         activityClass = kotlinClass;
         return kotlinClass;
      } catch (Throwable throwable) {
         // rethrowUnchecked never returns; the throw expression only satisfies the compiler, and
         // the original throwable, such as ClassNotFoundException, escapes unchanged.
         throw rethrowUnchecked(throwable);
      }
   }

   @NotNull
   public static final Map<KType, FaceMosaicRouteDataNavType> getRouteNavTypes() {
      return routeNavTypes;
   }

   public static final void setActivityClass(@Nullable KClass<? extends Activity> activityClass) {
      FaceMosaicEditNav.activityClass = activityClass;
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the throwable is thrown as is, with no wrapping.
      throw (T) thrown;
   }
}
