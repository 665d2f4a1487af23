/*
 * Binds one BackgroundBean to an update statement that rewrites all eight columns of the matching
 * row.
 */
package com.ralbenex.database.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import com.ralbenex.database.bean.BackgroundBean;

public final class BackgroundDao_Impl$2 extends EntityDeleteOrUpdateAdapter<BackgroundBean> {

    @Override
    public void bind(SQLiteStatement statement, BackgroundBean entity) {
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
        // Placeholders 9 and 10 fill the WHERE clause from the same entity, so the row is found by
        // id and isDomestic together. For id 5 with isDomestic true, the clause becomes id = 5 AND
        // isDomestic = 1.
        statement.bindLong(9, (long) entity.getId());
        statement.bindLong(10, entity.isDomestic() ? 1 : 0);
    }

    @Override
    public String createQuery() {
        // OR ABORT stops the statement when it breaks a constraint, leaving the row unchanged.
        return "UPDATE OR ABORT `BackgroundBean` SET `id` = ?,`small` = ?,`big` = ?,`viewNum` = ?,`isLock` = ?,`isDomestic` = ?,`type` = ?,`order` = ? WHERE `id` = ? AND `isDomestic` = ?";
    }
}
