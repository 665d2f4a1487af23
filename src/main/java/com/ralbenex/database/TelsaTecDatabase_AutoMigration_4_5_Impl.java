/*
 * Moves the schema from version 4 to version 5 by creating the PuzzleTextureBean table on the
 * connection passed to migrate.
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
public final class TelsaTecDatabase_AutoMigration_4_5_Impl extends Migration {
    public static final int stable = 8;

    public TelsaTecDatabase_AutoMigration_4_5_Impl() {
        super(4, 5);
    }

    @Override
    public void migrate(@NonNull2 SQLiteConnection connection) {
        // The 6-to-7 migration runs ALTER TABLE on this table to add className, so that step
        // depends on this table existing.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `PuzzleTextureBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `vip` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        );
    }
}
