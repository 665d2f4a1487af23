/*
 * Reads rows from MediaStore's external images collection through the inherited query helper and
 * turns each into a RecentAlbumItem. Rows of zero size and rows with no MIME type are left out.
 * Item URIs are built by appending the row id to the collection URI. Failures are logged rather
 * than thrown, so callers get a list that may be empty or partial.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ImageRecentAlbumProvider — queries the most recent images from the system gallery.
 *
 * @see RecentAlbumObserver
 * @see RecentAlbumItem
 * @see MediaStore.Images
 */
@StabilityInferred(parameters = 0)
public final class ImageRecentAlbumProvider extends RecentAlbumObserver {
    public static final int $stable = 8;

    @NonNull2
    public final Uri contentUri;

    public ImageRecentAlbumProvider(int limit, @NonNull2 Handler handler) {
        super(limit, handler);

        // Fixed at construction; getAlbumUri returns it for the query and for building each item
        // URI.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        contentUri = uri;
    }

    /**
     * The album URI for images.
     */
    @Override
    @NonNull2
    public Uri getAlbumUri() {
        return contentUri;
    }

    /**
     * 查询最近图片列表
     */
    @Override
    @NonNull2
    public List<RecentAlbumItem> fetchAlbums(@NonNull2 Context context, int limit) {
        List<RecentAlbumItem> result = new ArrayList<>();
        try {
            String[] projection = new String[]{"_id", "_display_name", "mime_type", "_size", "date_modified"};
            // The selection _size!=? with argument 0 drops zero-byte entries. The sort column
            // date_modified and the limit are handed to the inherited query.
            String[] args = new String[]{"0"};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = query(contentResolver, getAlbumUri(), projection, "_size!=?", args, "date_modified", limit);
            if (cursor == null) {
                return result;
            }

            // Try-with-resources closes the cursor even when a column lookup or a read throws.
            try (Cursor ignored = cursor) {
                // getColumnIndexOrThrow throws if a column is missing, and the outer catch then
                // returns an empty list.
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                int mimeColumn = cursor.getColumnIndexOrThrow("mime_type");
                int modifiedColumn = cursor.getColumnIndexOrThrow("date_modified");
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    String mimeType = cursor.getString(mimeColumn);
                    long date = cursor.getLong(modifiedColumn);
                    Uri uri = Uri.withAppendedPath(getAlbumUri(), String.valueOf(id));
                    // Rows with a null MIME type are skipped, while a null display name is still
                    // accepted.
                    if (mimeType != null) {
                        result.add(new RecentAlbumItem(id, name, Objects.requireNonNull(uri), mimeType, date));
                    }
                }
            }
        } catch (Exception error) {
            // Any exception ends the scan, including one thrown partway through; items already
            // added are still returned.
            LogUtils2.error("ImageRecentAlbumProvider", "queryRecentAlbums error", error);
        }
        return result;
    }
}
