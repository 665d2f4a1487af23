/*
 * Moves the schema from version 2 to version 3 by creating the FontBean and UpdateInfo tables, in
 * that order, on the connection handed to migrate. Neither statement reads the other's table, so
 * their order does not change the result.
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
public final class TelsaTecDatabase_AutoMigration_2_3_Impl extends Migration {
    public static final int stable = 8;

    public TelsaTecDatabase_AutoMigration_2_3_Impl() {
        super(2, 3);
    }

    @Override
    public void migrate(@NonNull2 SQLiteConnection connection) {
        // Every FontBean column is NOT NULL, and rows are keyed by the integer id alone.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `FontBean` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `fontUrl` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `likeNum` INTEGER NOT NULL, `region` TEXT NOT NULL, `fontLanguage` TEXT NOT NULL, PRIMARY KEY(`id`))"
        );
        // UpdateInfo is keyed by its text name, so each name holds one row; signature is its only
        // nullable column.
        SQLite.execSQL(
                connection, "CREATE TABLE IF NOT EXISTS `UpdateInfo` (`name` TEXT NOT NULL, `signature` TEXT, `updateTime` TEXT NOT NULL, PRIMARY KEY(`name`))"
        );
    }
}
