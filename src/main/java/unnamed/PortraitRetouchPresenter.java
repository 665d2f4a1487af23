/*
 * A photo-editing panel that sends an HD image to a routed module and restores results from
 * history. loadRoutingSnapshot builds the Router request. applyFromHistory takes a Bitmap from the
 * response map and passes it to createDrawRenderStack. New items are accepted without effect. The
 * methods follow the Kotlin suspend calling convention, returning either a result or the
 * suspension marker.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.source.MediaSource;
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class PortraitRetouchPresenter extends PhotoRoutingPanel {
    public static final int $stable = 8;

    public PortraitRetouchPresenter(@NotNull PhotoEraserController controller, @NotNull FragmentPhotoEraserBinding binding, @NotNull OrgDrawProxyView editView) {
        super(controller, binding, editView);
    }

    @Override
    @Nullable
    public Object loadRoutingSnapshot(@NotNull Continuation<? super Router> continuation) {
        MediaSource source = getHdSource();
        // Without an HD source no route is built, and null is returned.
        if (source == null) {
            return null;
        }
        return Router.builder().module("Body").action("DefaultAction").param("ImageParcelableParameter", source).build();
    }

    @Override
    @Nullable
    public Object applyNewItem(@NotNull Response2 response, @NotNull Continuation<? super Unit> continuation) {
        // A new item from the routed module changes nothing here.
        return Unit.INSTANCE;
    }

    @Override
    @NotNull
    public String getTitle() {
        // The fixed title shown for this panel.
        return "人像美容";
    }

    @Override
    @Nullable
    public Object applyFromHistory(@NotNull Response2 response, @NotNull Continuation<? super Unit> continuation) {
        Map<String, Object> map = response.getMap();
        Bitmap bitmap = null;
        Bitmap storedBitmap;
        if (map != null) {
            try {
                // A value under the key that is not a Bitmap is treated as absent. An exception
                // while reading the map is logged and also treated as absent.
                Object value = map.get("ROUTING_NULL_KEY");
                if (!(value instanceof Bitmap)) {
                    value = null;
                }
                storedBitmap = (Bitmap) value;
            } catch (Exception e) {
                Navigator2.RouteLogger.INSTANCE.logError(e);
                storedBitmap = null;
            }
        } else {
            storedBitmap = null;
        }
        if (storedBitmap != null) {
            bitmap = storedBitmap;
        }
        if (bitmap != null) {
            // If rendering suspends, its marker must be returned so the caller resumes later;
            // otherwise rendering has finished and Unit is returned.
            Object result = createDrawRenderStack(ImageWrapper.Companion.fromBitmap(bitmap), continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }
}
