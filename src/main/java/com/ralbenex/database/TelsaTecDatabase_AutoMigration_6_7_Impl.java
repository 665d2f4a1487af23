/*
 * Moves the schema from version 6 to version 7. It first adds a className column to
 * PuzzleTextureBean, then creates the CollectionBean and PuzzleTypeBean tables.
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
public final class TelsaTecDatabase_AutoMigration_6_7_Impl extends Migration {
    public static final int stable = 8;

    public TelsaTecDatabase_AutoMigration_6_7_Impl() {
        super(6, 7);
    }

    @Override
    public void migrate(@NonNull2 SQLiteConnection connection) {
        // SQLite will not add a NOT NULL column without a default, so existing rows receive an
        // empty string. There is no IF EXISTS guard, so the table created in version 5 must
        // already be present.
        SQLite.execSQL(connection, "ALTER TABLE `PuzzleTextureBean` ADD COLUMN `className` TEXT NOT NULL DEFAULT ''");
        // The three-column key lets one collectionKey appear under different collectionType or
        // isDomestic values.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `CollectionBean` (`collectionType` INTEGER NOT NULL, `collectionKey` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, `collectionTime` INTEGER NOT NULL, `collectionParameter` TEXT NOT NULL, PRIMARY KEY(`collectionType`, `collectionKey`, `isDomestic`))"
        );
        // Same className/isDomestic shape as the other type tables.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `PuzzleTypeBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))"
        );
    }
}
