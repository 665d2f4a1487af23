/*
 * Moves the schema from version 3 to version 4 by creating five tables in one migrate call. Two of
 * them hold sticker and background items, each paired with a table of identical shape keyed by
 * className and isDomestic, and the fifth holds tutorials. Each statement uses IF NOT EXISTS, so a
 * table that already exists is left as it is.
 */
package com.ralbenex.database;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import unnamed.NonNull2;

@StabilityInferred(
        parameters = 0
)
public final class TelsaTecDatabase_AutoMigration_3_4_Impl extends Migration {
    public static final int stable = 8;

    public TelsaTecDatabase_AutoMigration_3_4_Impl() {
        super(3, 4);
    }

    @Override
    public void migrate(@NonNull2 SQLiteConnection connection) {
        // StickersBean is keyed by id alone and lets type be null; order is back-quoted because
        // ORDER is an SQL keyword.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `StickersBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `pay` INTEGER NOT NULL, `style` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `type` TEXT, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        );
        // The two-column key lets one className appear twice, once for each isDomestic value: rows
        // with className X and isDomestic 0 and 1 can coexist.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `GetStickersIdBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))"
        );
        // Unlike StickersBean, BackgroundBean includes isDomestic in its key, so one id may be
        // stored once for each isDomestic value.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `BackgroundBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `isLock` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `type` TEXT, `order` INTEGER NOT NULL, PRIMARY KEY(`id`, `isDomestic`))"
        );
        // Same columns and composite key as GetStickersIdBean above.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `GetBackgroundIdBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))"
        );
        // Column names mix snake_case and camelCase, and queries must use them exactly as written
        // here; the key is id alone.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `TutorialAllBean` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `items` TEXT NOT NULL, `sign` TEXT NOT NULL, `baseSign` TEXT NOT NULL, `keyword` TEXT NOT NULL, `view_num` INTEGER NOT NULL, `like_num` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `order` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `language` TEXT NOT NULL, PRIMARY KEY(`id`))"
        );
    }
}
