/*
 * Success outcome of a save. It passes the save_result_success string resource to StabilityBase
 * and exposes the saved Uri and whether the result is persistent through SaveOutcome.
 */
package unnamed;

import android.net.Uri;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.exporter.R;

@StabilityInferred(parameters = 0)
public final class SaveResultSuccess extends StabilityBase implements SaveOutcome {
    public static final int $stable = 8;

    @NonNull2
    public final Uri uri;

    public SaveResultSuccess(@NonNull2 Uri uri, boolean persistent) {
        super(R.string.save_result_success);
        this.uri = uri;
        this.persistent = persistent;
    }

    /**
     * Declared after the constructor, but as a final field it is still assigned there.
     */
    public final boolean persistent;

    @Override
    public boolean isPersistent() {
        return this.persistent;
    }

    @Override
    public @NonNull2 Uri getUri() {
        return this.uri;
    }
}
