/*
 * Moves the schema from version 1 to version 2 by creating one table, HairBean. The constructor
 * passes the version pair to Migration, and migrate runs a single statement on the connection it
 * is given.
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
public final class TelsaTecDatabase_AutoMigration_1_2_Impl extends Migration {
    public static final int stable = 8;

    public TelsaTecDatabase_AutoMigration_1_2_Impl() {
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull2 SQLiteConnection connection) {
        // IF NOT EXISTS leaves an existing HairBean table untouched, so the statement does not
        // fail when the table is already there.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `HairBean` (`id` INTEGER NOT NULL, `small` TEXT NOT NULL, `big` TEXT NOT NULL, `viewNum` INTEGER NOT NULL, `pay` INTEGER NOT NULL, `style` INTEGER NOT NULL, `isMan` INTEGER NOT NULL, `isDomestic` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    }
}
