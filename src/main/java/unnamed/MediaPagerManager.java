/*
 * Keeps one AlbumPagingRepository per MediaType2 and exposes its file and folder paging flows.
 * Repositories are created lazily, and started, the first time a type is asked for. They are then
 * reused, so every caller for a type shares the same flows. Refresh requests call refresh on the
 * repositories whose type matches.
 */
package unnamed;

import android.content.ContentResolver;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.paging.PagingData;

import com.ralbenex.album.datasource.bean.MediaFile;
import com.ralbenex.album.datasource.bean.MediaFolder;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import kotlin.collections.ArraysKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class MediaPagerManager {
    @NotNull
    public final HashMap<MediaType2 , AlbumPagingRepository> pagers;
    @NotNull
    public final ContentResolver resolver;
    @NotNull
    public final CoroutineScope scope;
    public static final int STABILITY_VERSION = 8;

    public MediaPagerManager(@NotNull ContentResolver resolver, @NotNull CoroutineScope scope) {

        this.resolver = resolver;
        this.scope = scope;
        this.pagers = new HashMap();
    }

    @Stable
    @NotNull
    public final Flow<PagingData<MediaFile>> pagedFiles(@NotNull MediaType2 mediaType) {
        return this.getPager(mediaType).getPagingState();
    }

    @Stable
    @NotNull
    public final Flow<PagingData<MediaFolder>> pagedFolders(@NotNull MediaType2 mediaType) {
        return this.getPager(mediaType).getFolders();
    }

    /**
     * The repository is stored before start is called; later calls for the same type return this
     * instance without starting it again.
     */
    public final AlbumPagingRepository getPager(MediaType2 mediaType) {
        AlbumPagingRepository source = pagers.get(mediaType);
        if (source != null){
            return source;
        }

        source = new AlbumPagingRepository(
                mediaType,resolver,scope);
        pagers.put(mediaType,source);
        source.start();
        return  source;

    }

    public final void refreshAll() {
        this.refresh(MediaType2.ALL);
    }

    public final void refresh(@NotNull MediaType2... targets) {
        // When a repository's refresh throws, the pass is repeated once over the same targets;
        // repositories refreshed before the failure are refreshed again, and the result of the
        // second pass is ignored.
        if (!this.invalidate(Arrays.copyOf(targets, targets.length))) {
            this.invalidate(Arrays.copyOf(targets, targets.length));
        }

    }

    public final boolean invalidate(MediaType2... targets) {
        // No targets, or targets containing ALL, mean that every existing repository is refreshed.
        // Types never requested have no repository and are skipped.
        boolean refreshAllSource = targets.length == 0 || ArraysKt.contains((Object[])targets, MediaType2.ALL);

        try {
            Collection<AlbumPagingRepository> sources = this.pagers.values();
            for (AlbumPagingRepository pageSource : sources) {
                if (!refreshAllSource && !ArraysKt.contains((Object[])targets,
                        pageSource.getMediaType())) {
                    continue;
                }

                pageSource.refresh();
            }
            // true only if every selected refresh returned normally; the first exception stops the
            // loop and yields false.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void setPagePosition(@NotNull MediaType2 mediaType, @Nullable Long bucketId) {
        // Creates and starts the repository if needed; a null bucketId is passed through
        // unchanged.
        this.getPager(mediaType).setBucketId(bucketId);
    }
}
