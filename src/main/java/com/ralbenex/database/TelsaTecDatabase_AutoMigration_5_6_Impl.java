/*
 * Moves the schema from version 5 to version 6 by creating four tables. Two of them,
 * MaterialTypeBean and MaskTypeBean, use the className/isDomestic shape of the earlier type
 * tables. The other two are the item tables MuscleBean and MaskBean. Every statement is guarded by
 * IF NOT EXISTS.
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
public final class TelsaTecDatabase_AutoMigration_5_6_Impl extends Migration {
    public static final int stable = 8;

    public TelsaTecDatabase_AutoMigration_5_6_Impl() {
        super(5, 6);
    }

    @Override
    public void migrate(@NonNull2 SQLiteConnection connection) {
        // One row per className for each isDomestic value, matching the earlier type tables.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `MaterialTypeBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))"
        );
        // MuscleBean is keyed by id alone, so one id cannot be stored for both isDomestic values.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `MuscleBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `vip` INTEGER NOT NULL, `className` TEXT NOT NULL, `name` TEXT NOT NULL, `isMan` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`id`))"
        );
        // Identical in shape to MaterialTypeBean.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `MaskTypeBean` (`className` TEXT NOT NULL, `names` TEXT NOT NULL, `classNameUrl` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`className`, `isDomestic`))"
        );
        // MaskBean keys on id and isDomestic together. Its flag column is named isVip, where
        // MuscleBean uses vip.
        SQLite.execSQL(
                connection,
                "CREATE TABLE IF NOT EXISTS `MaskBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `isVip` INTEGER NOT NULL, `className` TEXT NOT NULL, `isDomestic` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`id`, `isDomestic`))"
        );
    }
}
