/*
 * Binds one GetBackgroundIdBean to an update statement that rewrites its five columns.
 */
package com.ralbenex.database.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import com.ralbenex.database.bean.GetBackgroundIdBean;

public final class BackgroundIdDao_Impl$2 extends EntityDeleteOrUpdateAdapter<GetBackgroundIdBean> {

    @Override
    public void bind(SQLiteStatement statement, GetBackgroundIdBean entity) {
        statement.bindText(1, entity.getClassName());
        statement.bindText(2, entity.getNames());
        statement.bindText(3, entity.getClassNameUrl());
        statement.bindText(4, entity.getUpdateTime());
        statement.bindLong(5, entity.isDomestic() ? 1 : 0);
        // Placeholders 6 and 7 pick the row by className and isDomestic from the same entity.
        // Under OR REPLACE, a clash with another row's unique key deletes that row instead of
        // failing.
        statement.bindText(6, entity.getClassName());
        statement.bindLong(7, entity.isDomestic() ? 1 : 0);
    }

    @Override
    public String createQuery() {
        return "UPDATE OR REPLACE `GetBackgroundIdBean` SET `className` = ?,`names` = ?,`classNameUrl` = ?,`updateTime` = ?,`isDomestic` = ? WHERE `className` = ? AND `isDomestic` = ?";
    }
}
