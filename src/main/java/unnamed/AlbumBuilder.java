/*
 * Collects gallery-picker options (media types, a selection strategy and its parameter, the
 * maximum number of selections, a follow-up intent and two flags) and turns them into an Intent
 * for GalleryActivity. The fluent with* methods and disableSubscribeRoute each set a field on this
 * instance and return the builder that self() yields, typed as the concrete subclass T. toIntent
 * creates the Intent and calls applyToIntent to write every option as an extra. When DebugLog is
 * enabled, toIntent also logs those extras. Subclasses supply self() and onResult(), which
 * receives the gallery's ActivityResult.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.album.GalleryActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public abstract class AlbumBuilder<T extends AlbumBuilder<T>> implements IntentProvider {

    public static final int $stable = 8;
    @NonNull2
    public final ActivityLauncher config;
    public boolean selectedAfterFinish;
    public boolean subscribeRouteDisabled;
    public int maxSelect;
    @NonNull2
    public MediaType2[] mediaTypes;
    public int strategyType;
    @Nullable
    public Parcelable strategyParameter;
    @Nullable
    public Intent targetIntent;

    @NonNull2
    public abstract T self();

    public abstract void onResult(@NonNull2 ActivityResult activityResult);

    @NonNull2
    public final T disableSubscribeRoute() {
        // copyOf only calls self(). The flag below is set on this instance, and the value self()
        // returned is what the caller gets back.
        AlbumBuilder copy = copyOf(this);
        DebugLog log = DebugLog.INSTANCE;
        // The current offset and count are captured before logging, so the block below can put
        // them in place and restore the earlier values afterwards.
        int methodOffset = log.getConfig().getMethodOffset();
        int methodCount = log.getConfig().getMethodCount();
        if (log.getConfig().isEnabled()) {
            int previousOffset;
            int previousCount;
            // Reading the previous pair under the config's lock keeps offset and count consistent
            // with any writer that locks the same object.
            synchronized (log.getConfig()) {
                previousOffset = log.getConfig().getMethodOffset();
                previousCount = log.getConfig().getMethodCount();
            }
            log.getConfig().setMethodOffset(methodOffset);
            log.getConfig().setMethodCount(methodCount);
            try {
                DebugLog.log("test_album", "disable subscribe route");
            } finally {
                // Restore the previous settings unless they were changed meanwhile
                synchronized (log.getConfig()) {
                    // The restore happens only if both values are still the ones set above. If
                    // another caller changed them during logging, its values are kept rather than
                    // overwritten.
                    if (log.getConfig().getMethodOffset() == methodOffset
                            && log.getConfig().getMethodCount() == methodCount) {
                        log.getConfig().setMethodOffset(previousOffset);
                        log.getConfig().setMethodCount(previousCount);
                    }
                }
            }
        }
        this.subscribeRouteDisabled = true;
        return (T) copy;
    }

    /**
     * The defaults are images only, strategy type -1 and at most 9 selections, with
     * selectedAfterFinish true. subscribeRouteDisabled stays false, and strategyParameter and
     * targetIntent stay null until set.
     */
    public AlbumBuilder(@NonNull2 ActivityLauncher config) {
        this.config = config;
        this.mediaTypes = new MediaType2[]{MediaType2.IMAGE};
        this.strategyType = -1;
        this.maxSelect = 9;
        this.selectedAfterFinish = true;
    }

    @NonNull2
    @Override
    public Intent toIntent(@NonNull2 Context context) {
        Intent intent = new Intent(context, GalleryActivity.class);
        // applyToIntent runs before logging, so the logged extras are exactly those sent to the
        // gallery. A subclass that overrides it changes both the sent and the logged extras.
        applyToIntent(intent);
        DebugLog log = DebugLog.INSTANCE;
        int methodOffset = log.getConfig().getMethodOffset();
        int methodCount = log.getConfig().getMethodCount();
        // With logging disabled, the Intent is returned without touching the log config.
        if (!log.getConfig().isEnabled()) {
            return intent;
        }
        int previousOffset;
        int previousCount;
        synchronized (log.getConfig()) {
            previousOffset = log.getConfig().getMethodOffset();
            previousCount = log.getConfig().getMethodCount();
        }
        log.getConfig().setMethodOffset(methodOffset);
        log.getConfig().setMethodCount(methodCount);
        try {
            DebugLog.log("test_album", "album intent", intent.getExtras());
        } finally {
            // Restore the previous settings unless they were changed meanwhile
            synchronized (log.getConfig()) {
                if (log.getConfig().getMethodOffset() == methodOffset
                        && log.getConfig().getMethodCount() == methodCount) {
                    log.getConfig().setMethodOffset(previousOffset);
                    log.getConfig().setMethodCount(previousCount);
                }
            }
        }
        return intent;
    }

    /**
     * Copies every option from a builder of any subtype. The mediaTypes array itself is shared,
     * not copied, so changing its elements through one builder shows in the other.
     */
    public AlbumBuilder(@NonNull2 AlbumBuilder<?> other) {
        this(other.config);
        this.mediaTypes = other.mediaTypes;
        this.strategyType = other.strategyType;
        this.strategyParameter = other.strategyParameter;
        this.maxSelect = other.maxSelect;
        this.selectedAfterFinish = other.selectedAfterFinish;
        this.targetIntent = other.targetIntent;
        this.subscribeRouteDisabled = other.subscribeRouteDisabled;
    }

    public final int getMaxSelect() {
        return this.maxSelect;
    }

    @NonNull2
    public final MediaType2[] getMediaTypes() {
        return this.mediaTypes;
    }

    @Nullable
    public final Parcelable getStrategyParameter() {
        return this.strategyParameter;
    }

    public final int getStrategyType() {
        return this.strategyType;
    }

    @NonNull2
    public final ActivityLauncher getConfig() {
        return this.config;
    }

    public static void initialize() {
    }

    @NonNull2
    public final T withAction(@NonNull2 Function0<Unit> action) {
        AlbumBuilder copy = copyOf(this);
        // The action runs once, synchronously, before the builder is returned, and nothing from it
        // is stored.
        action.invoke();
        return (T) copy;
    }

    @NonNull2
    public final T withMaxSelect(int maxSelect) {
        AlbumBuilder copy = copyOf(this);
        this.maxSelect = maxSelect;
        return (T) copy;
    }

    @NonNull2
    public final T withTargetIntent(@NonNull2 Intent intention, boolean removeAfterSelection) {
        AlbumBuilder copy = copyOf(this);
        this.targetIntent = intention;
        // removeAfterSelection is stored as selectedAfterFinish and later sent under
        // KEY_SELECTED_AFTER_FINISH.
        this.selectedAfterFinish = removeAfterSelection;
        return (T) copy;
    }

    @NonNull2
    public final T withStrategyType(int type) {
        AlbumBuilder copy = copyOf(this);
        this.strategyType = type;
        return (T) copy;
    }

    @NonNull2
    public final T withStrategyParameter(@Nullable Parcelable parameter) {
        AlbumBuilder copy = copyOf(this);
        this.strategyParameter = parameter;
        return (T) copy;
    }

    public final void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public final void setMediaTypes(@NonNull2 MediaType2[] mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public final void setStrategyParameter(@Nullable Parcelable strategyParameter) {
        this.strategyParameter = strategyParameter;
    }

    public final void setStrategyType(int strategyType) {
        this.strategyType = strategyType;
    }

    public static final AlbumBuilder copyOf(AlbumBuilder albumBuilder) {
        return albumBuilder.self();
    }

    /**
     * Media types are sent as their enum names, so {IMAGE} becomes the string array ["IMAGE"]. A
     * null strategyParameter or targetIntent is still put as an extra with a null value.
     */
    public void applyToIntent(@NonNull2 Intent intent) {
        MediaType2[] types = this.mediaTypes;
        ArrayList names = new ArrayList(types.length);
        for (MediaType2 media : types) {
            names.add(media.name());
        }
        intent.putExtra("KEY_INPUT_MEDIA_TYPE", (String[]) names.toArray(new String[0]));
        intent.putExtra("KEY_STRATEGY_TYPE", this.strategyType);
        intent.putExtra("KEY_STRATEGY_PARAMETER", this.strategyParameter);
        intent.putExtra("KEY_MAX_SELECT", this.maxSelect);
        intent.putExtra("KEY_TARGET_INTENTION_AFTER_SELECTION", this.targetIntent);
        intent.putExtra("KEY_SELECTED_AFTER_FINISH", this.selectedAfterFinish);
        intent.putExtra("KEY_DISABLE_SUBSCRIBE_ROUTE", this.subscribeRouteDisabled);
    }
}
