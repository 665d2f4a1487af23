/*
 * Defines a Room database with seventeen entity tables at schema version 7, hands out one DAO per
 * feature, and keeps a single process-wide instance. Callers may register Room callbacks through
 * addCallback, and getDatabase attaches them when it builds the instance. Registration must happen
 * before the first getDatabase call: once the instance exists, addCallback returns false and the
 * callback is never attached. Both getDatabase and addCallback lock the companion object, so each
 * callback is either built in or rejected.
 */
package com.ralbenex.database

import android.content.Context
import android.util.Log
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.database.bean.FontBean
import com.ralbenex.database.bean.GetBackgroundIdBean
import com.ralbenex.database.bean.GetStickersIdBean
import com.ralbenex.database.bean.HairBean
import com.ralbenex.database.bean.MaskBean
import com.ralbenex.database.bean.MaskTypeBean
import com.ralbenex.database.bean.MaterialTypeBean
import com.ralbenex.database.bean.MuscleBean
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import com.ralbenex.database.bean.PuzzleTextureBean
import com.ralbenex.database.bean.PuzzleTypeBean
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.database.bean.UpdateInfo
import com.ralbenex.database.bean.collection.CollectionBean
import com.ralbenex.database.dao.PhotoAlbumDao
import unnamed.BackgroundDao
import unnamed.BackgroundIdDao
import unnamed.CollectionDao
import unnamed.FontDao
import unnamed.HairDao
import unnamed.MaskDao
import unnamed.MaskTypeDao
import unnamed.MaterialTypeDao
import unnamed.MuscleDao
import unnamed.PuzzleTextureDao
import unnamed.PuzzleTypeDao
import unnamed.StickersDao
import unnamed.StickersIdDao
import unnamed.TutorialDao

/**
 * Each version step from 1 to 7 has an AutoMigration. Raising the version needs a matching
 * AutoMigration or manual migration for the new step, or Room will fail to open databases created
 * at older versions.
 */
@Database(entities = [
    PhotoAlbum::class,
    PhotoBean::class,
    HairBean::class,
    FontBean::class,
    UpdateInfo::class,
    StickersBean::class,
    GetStickersIdBean::class,
    BackgroundBean::class,
    GetBackgroundIdBean::class,
    TutorialAllBean::class,
    PuzzleTextureBean::class,
    MaterialTypeBean::class,
    MuscleBean::class,
    MaskTypeBean::class,
    MaskBean::class,
    CollectionBean::class,
    PuzzleTypeBean::class], version = 7, autoMigrations = [
    AutoMigration(from = 1, to = 2),
    AutoMigration(from = 2, to = 3),
    AutoMigration(from = 3, to = 4),
    AutoMigration(from = 4, to = 5),
    AutoMigration(from = 5, to = 6),
    AutoMigration(from = 6, to = 7),
])
abstract class TelsaTecDatabase : RoomDatabase() {
    abstract fun getPhotoAlbumDao(): PhotoAlbumDao
    abstract fun getHairDao(): HairDao
    abstract fun getFontDao(): FontDao
    abstract fun getStickersDao(): StickersDao
    abstract fun getStickersIdDao(): StickersIdDao
    abstract fun getBackgroundDao(): BackgroundDao
    abstract fun getBackgroundIdDao(): BackgroundIdDao
    abstract fun getTutorialDao(): TutorialDao

    abstract fun getPuzzleTextureDao(): PuzzleTextureDao

    abstract fun getMaterialTypeDao(): MaterialTypeDao

    abstract fun getMuscleDao(): MuscleDao

    abstract fun getMaskDao(): MaskDao

    abstract fun getMaskTypeDao(): MaskTypeDao

    abstract fun getCollectionDao(): CollectionDao

    abstract fun getPuzzleTypeDao(): PuzzleTypeDao

    companion object {
        /**
         * Created lazily and read without the lock on the fast path of getCallbackList, so it is
         * volatile.
         */
        @Volatile
        private var callbacks: MutableList<Callback>? = null

        /**
         * Volatile so the unlocked fast path in getDatabase sees an instance only after it has
         * been fully built and assigned.
         */
        @Volatile
        private var instance: TelsaTecDatabase? = null

        /**
         * Adds every registered callback to the builder in registration order, logging each one.
         * If no list was ever created, it returns the builder unchanged. It runs only inside
         * getDatabase's locked block.
         */
        fun <T : RoomDatabase> Builder<T>.addInitCallbacks(): Builder<T> = run {
            callbacks?.let { callbacks ->
                var builder = this
                callbacks.forEach {
                    Log.e("TelsaTecDatabase", "addInitCallback->" + it)
                    builder = builder.addCallback(it)
                }
                builder
            } ?: this

        }

        /** Callbacks can only be registered before the database instance is created. */
        fun addCallback(callback: Callback): Boolean {
            // This is the same monitor getDatabase holds while building, so no callback can be
            // added between the build and the instance assignment.
            synchronized(this) {
                if (instance != null) return false
                // The list allows duplicates, so adding the same callback twice attaches it twice.
                return getCallbackList().add(callback)
            }
        }

        fun getCallbackList(): MutableList<Callback> {
            // Double-checked lazy creation. The returned list is the live list, not a copy.
            return callbacks ?: synchronized(this) {
                var list = callbacks
                if (list == null) {
                    list = mutableListOf()
                    callbacks = list
                }
                list
            }
        }
        fun getDatabase(context: Context): TelsaTecDatabase {
            // Double-checked locking: a non-null instance is returned without locking. Inside the
            // lock, the local copy hides the field, which is why the field is written with its
            // full name below.
            return instance ?: synchronized(this) {
                var instance = instance
                if (instance == null) {
                    instance = Room.databaseBuilder(
                        context,
                        TelsaTecDatabase::class.java, "PhotoAlbumDatabase.db"
                    ).addInitCallbacks().build()
                    // Stored only after build() returns, so readers on the fast path never get a
                    // partly built database.
                    TelsaTecDatabase.instance = instance
                }
                return instance
            }
        }
    }

}
