/*
 * A serializable singleton whose serializer is an ObjectSerializer, built on first request for
 * INSTANCE under a fixed serial name. Serializing therefore writes no fields, and deserializing
 * yields that same instance.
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

@Serializable
@StabilityInferred(
    parameters = 1
)
public final class RequestInstallDialog {
    public static final int VERSION = 0;
    @NonNull2
    public static final RequestInstallDialog INSTANCE = new RequestInstallDialog();

    /**
     * In PUBLICATION mode, racing first calls may each build a serializer, but only one is kept
     * and returned from then on.
     */
    public static final Lazy<KSerializer<Object>> serializerLazy = LazyKt.lazy(
            LazyThreadSafetyMode.PUBLICATION,
            () -> createSerializer()
    );

    /**
     * INSTANCE is initialised before serializerLazy and this runs only lazily, so the serializer
     * never captures a null object.
     */
    public static final KSerializer createSerializer() {
        return new ObjectSerializer<>(
                "com.telsatec.facemosaic.page.install.RequestInstallDialog",
                INSTANCE,
                new Annotation[0]
        );
    }

    public final KSerializer getSerializer() {
        return serializerLazy.getValue();
    }

    /**
     * The public accessor, backed by getSerializer, so every caller gets the same cached
     * serializer.
     */
    @NonNull2
    public final KSerializer<RequestInstallDialog> serializer() {
        return getSerializer();
    }
}
