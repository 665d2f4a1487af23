/*
 * A photo-eraser panel that routes the high-definition source to the OneKeyCutout module. When a
 * result is replayed from history, it decodes the returned image URI and pushes it onto the draw
 * render stack. A reset arms restartPending, and the next built route consumes it to choose the
 * initial "from" name. Results arriving as new items are ignored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.source.ImageSource;
import com.ralbenex.commont.source.MediaSource;
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding;

import java.util.Map;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class PhotoEraserCutoutFragment extends PhotoRoutingPanel {
    public static final int $stable = 8;
    /**
     * True from onReset until consumeRestartFlag reads it.
     */
    public boolean restartPending;

    public PhotoEraserCutoutFragment(@NotNull PhotoEraserController parent, @NotNull FragmentPhotoEraserBinding eraseBinding, @NotNull OrgDrawProxyView orgProxyView) {
        super(parent, eraseBinding, orgProxyView);
    }

    @Override
    public void onReset() {
        super.onReset();
        this.restartPending = true;
    }

    @Override
    @Nullable
    public Object loadRoutingSnapshot(@NotNull Continuation<? super Router> continuation) {
        MediaSource source = getHdSource();
        // Without a high-definition source, no route is built and the restart flag stays armed for
        // a later call.
        if (source == null) {
            return null;
        }
        // The flag is cleared here, so only the first route after a reset carries "照片擦除(初始)".
        // Later routes carry "照片擦除".
        String fromName = (consumeRestartFlag() ? "照片擦除(初始)" : "照片擦除");
        return Router.Companion.builder()
                .module("OneKeyCutout")
                .action("DefaultAction")
                .param("ImageParcelableParameter", source)
                .param("FromName", fromName)
                .build();
    }

    @Override
    @Nullable
    public Object applyNewItem(@NotNull Response2 response, @NotNull Continuation<? super Unit> continuation) {
        // Returns at once without suspending, leaving the panel unchanged.
        return Unit.INSTANCE;
    }

    @NotNull
    @Override
    public String getTitle() {
        return "一键抠图";
    }

    @Override
    @Nullable
    public Object applyFromHistory(@NotNull Response2 response, @NotNull Continuation<? super Unit> continuation) {
        ActionRecorder it = getDefaultPolicy();
        // Reporting happens only when the default policy is a confirm step. The label comes from
        // buildTriple.
        if (it instanceof PhotoEraserConfirmStep) {
            LabelReporterKt.report((PhotoEraserConfirmStep) it, PhotoEraserCutoutFragment::buildTriple);
        }
        Map<String, Object> entries = response.getMap();
        Uri uri = null;
        if (entries != null) {
            try {
                // Only a Uri under this key is used. Other values are ignored, and exceptions are
                // logged and swallowed, leaving uri null.
                Object value = entries.get("ROUTING_NULL_KEY");
                if (value instanceof Uri) {
                    uri = (Uri) value;
                }
            } catch (Exception e) {
                Navigator2.RouteLogger.INSTANCE.logError(e);
            }
        }
        if (uri != null) {
            // Decoded at most at the full-edit size. A null bitmap leaves the canvas unchanged.
            Bitmap bitmap = ImageSource.Companion.wrap(uri).decode(Config.DefaultDispatcher.INSTANCE.originalSize());
            if (bitmap != null) {
                Object createDrawRenderStack = createDrawRenderStack(ImageWrapper.Companion.fromBitmap(bitmap), continuation);
                // If the render-stack call suspends, its marker is returned so the coroutine
                // resumes later. Otherwise the method falls through to Unit.
                if (createDrawRenderStack == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return createDrawRenderStack;
                }
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Read-and-clear: each reset yields true exactly once, and every later call returns false.
     */
    public final boolean consumeRestartFlag() {
        boolean flag = this.restartPending;
        this.restartPending = false;
        return flag;
    }

    /**
     * Keeps the first two values and wraps the method in the label. For example, "auto" becomes
     * "一键抠图(auto)".
     */
    public static Triple<String, String, String> buildTriple(String sourcePage, String entrySource, String method) {
        return new Triple<>(sourcePage, entrySource, "一键抠图(" + method + ")");
    }
}
