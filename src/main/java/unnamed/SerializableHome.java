/*
 * Singleton whose kotlinx serializer is an ObjectSerializer under the home page route's serial
 * name, so it encodes with no fields and decodes to INSTANCE. The serializer is built on first use
 * by a lazy in PUBLICATION mode, where concurrent first calls may each build one but all see a
 * single published value.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.lang.annotation.Annotation;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.ObjectSerializer;

import org.jetbrains.annotations.NotNull;

@Serializable
@StabilityInferred(parameters = 1)
public final class SerializableHome {
   public static final int $stable = 0;
   @NotNull
   public static final SerializableHome INSTANCE = new SerializableHome();
   public static final Lazy<KSerializer<Object>> $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, SerializableHome::$cachedSerializer$lambda$0);

   public static final KSerializer $cachedSerializer$lambda$0() {
      return new ObjectSerializer<>("com.telsatec.facemosaic.page.home.Home", INSTANCE, new Annotation[0]);
   }

   public final KSerializer getSerializer() {
      return $cachedSerializer$delegate.getValue();
   }

   @NotNull
   public final KSerializer<SerializableHome> serializer() {
      return this.getSerializer();
   }
}
