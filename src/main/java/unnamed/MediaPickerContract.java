/*
 * Multi-select media picker contract built on ActivityResultRequest. applyToIntent adds the base
 * request's extras, then sets the choice mode. parseResult reads the returned MediaFile array from
 * the result intent and turns it into a list.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Intent;
import android.os.Parcelable;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.IntentCompat;

import com.ralbenex.album.datasource.bean.MediaFile;

import java.util.ArrayList;
import java.util.List;

/*
 * Description 媒体选择合约(多选)
 */
@StabilityInferred(parameters = 0)
public final class MediaPickerContract extends ActivityResultRequest<MediaPickerContract, List<? extends MediaFile>> {
    public static final int STABILITY_FLAGS = 8;

    public MediaPickerContract(@NonNull AlbumBuilder<?> builder) {
        super(builder);
    }

    @Override
    @NonNull
    public MediaPickerContract self() {
        return this;
    }

    @Override
    @Nullable
    public List<MediaFile> parseResult(@NonNull Intent intent) {
        // A missing array extra gives null, so callers can tell "no result" apart from an empty
        // selection.
        Parcelable[] parcelableArrayExtra = IntentCompat.getParcelableArrayExtra(intent, "KEY_RESULT_MULTIPLE", MediaFile.class);
        if (parcelableArrayExtra == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (Parcelable parcelable : parcelableArrayExtra) {
            // Entries that are not MediaFile are dropped rather than failing, so the list may be
            // shorter than the array, or empty.
            MediaFile mediaFile = parcelable instanceof MediaFile ? (MediaFile) parcelable : null;
            if (mediaFile != null) {
                arrayList.add(mediaFile);
            }
        }
        return arrayList;
    }

    @Override
    public void applyToIntent(@NonNull Intent intent) {
        super.applyToIntent(intent);
        // Put after the base call so this value replaces anything the base stored under the same
        // key.
        intent.putExtra("KEY_INPUT_CHOICE_MODE", 1);
    }
}
