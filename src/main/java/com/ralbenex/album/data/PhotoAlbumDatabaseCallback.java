/*
 * Seeds a newly created database. It inserts one PhotoAlbum row with an empty name, then one row
 * per album from AlbumBean.getAlbumBean. For each album directory that holds files, it adds a
 * PhotoBean row per file, linked to the id generated for that album's row. An exception ends
 * seeding at that point and is only logged.
 */
package com.ralbenex.album.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ralbenex.telsatec.database.bean.AlbumBean;

import java.io.File;
import java.util.List;

import unnamed.LogUtils2;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class PhotoAlbumDatabaseCallback extends RoomDatabase.Callback {

    public static final int stabilityBits = 8;

    @Override
    public void onCreate(@NonNull2 SupportSQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            // This fixed first row is written before the loop and has create_time 0, so it
            // precedes every album added below.
            values.put("album_name", "");
            values.put("is_lock", false);
            values.put("sort_type", 0);
            values.put("create_time", 0);
            db.insert("PhotoAlbum", SQLiteDatabase.CONFLICT_NONE, values);

            List<AlbumBean> allAlbums = AlbumBean.getAlbumBean();

            ContentValues photoAlbumValues = new ContentValues();
            ContentValues photoBeanValues = new ContentValues();

            long currentTime = System.currentTimeMillis();

            for (AlbumBean album : allAlbums) {
                // Each album gets a distinct, increasing create_time. With a start of 1000, the
                // first three albums get 1001, 1002 and 1003, which keeps the list order
                // recoverable from this column.
                currentTime = currentTime + 1;
                // One ContentValues per table is reused, and it is cleared before each row is
                // filled.
                photoAlbumValues.clear();
                photoAlbumValues.put("album_name", album.getAlbumName());
                photoAlbumValues.put("is_lock", album.isLock());
                photoAlbumValues.put("password", album.getPassword());
                photoAlbumValues.put("sort_type", 0);
                photoAlbumValues.put("create_time", currentTime);
                photoAlbumValues.put("photos_count", 0);

                File file = album.getDirFile();
                // A missing directory, or one whose listFiles is null or empty, still gets an
                // album row with photos_count 0.
                if (!file.exists()) {
                    db.insert("PhotoAlbum", SQLiteDatabase.CONFLICT_NONE, photoAlbumValues);
                    continue;
                }
                File[] photos = file.listFiles();
                if (photos == null || photos.length == 0) {
                    db.insert("PhotoAlbum", SQLiteDatabase.CONFLICT_NONE, photoAlbumValues);
                    continue;
                }

                // Counts every entry listFiles returns, subdirectories included, and each of them
                // also gets a PhotoBean row below.
                photoAlbumValues.put("photos_count", photos.length);
                // insert returns the new row id, which becomes album_id for this album's photos.
                long albumId = db.insert("PhotoAlbum", SQLiteDatabase.CONFLICT_NONE, photoAlbumValues);

                for (File photo : photos) {
                    photoBeanValues.clear();
                    photoBeanValues.put("name", photo.getName());
                    photoBeanValues.put("album_id", albumId);
                    photoBeanValues.put("modification_time", photo.lastModified());
                    photoBeanValues.put("shooting_time", 0);
                    // The path is relative: album name, separator, file name, for example
                    // Trips/a.jpg. shooting_time stays 0.
                    photoBeanValues.put("path", album.getAlbumName() + File.separator + photo.getName());
                    db.insert("PhotoBean", SQLiteDatabase.CONFLICT_NONE, photoBeanValues);
                }
            }
            LogUtils2.log("test_", "数据库初始化成功");
        } catch (Exception e) {
            LogUtils2.log("test_", "数据库初始化失败", e);
        }
    }

}
