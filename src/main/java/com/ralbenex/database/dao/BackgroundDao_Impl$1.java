/*
 * Binds one BackgroundBean to an insert statement for the BackgroundBean table.
 */
package com.ralbenex.database.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.ralbenex.database.bean.BackgroundBean;

public final class BackgroundDao_Impl$1 extends EntityInsertAdapter<BackgroundBean> {

    @Override
    public void bind(SQLiteStatement statement, BackgroundBean entity) {
        // Placeholders 1 to 8 follow the column order in createQuery. Booleans are stored as 1 or
        // 0, and a null type becomes SQL NULL; every other field is bound directly.
        statement.bindLong(1, (long) entity.getId());
        statement.bindText(2, entity.getSmall());
        statement.bindText(3, entity.getBig());
        statement.bindLong(4, (long) entity.getViewNum());
        statement.bindLong(5, entity.isLock() ? 1 : 0);
        statement.bindLong(6, entity.isDomestic() ? 1 : 0);
        String type = entity.getType();
        if (type == null) {
            statement.bindNull(7);
        } else {
            statement.bindText(7, type);
        }
        statement.bindLong(8, (long) entity.getOrder());
    }

    @Override
    public String createQuery() {
        // OR REPLACE means a row that clashes on a unique key is removed and the new row is
        // written in its place.
        return "INSERT OR REPLACE INTO `BackgroundBean` (`id`,`small`,`big`,`viewNum`,`isLock`,`isDomestic`,`type`,`order`) VALUES (?,?,?,?,?,?,?,?)";
    }
}
