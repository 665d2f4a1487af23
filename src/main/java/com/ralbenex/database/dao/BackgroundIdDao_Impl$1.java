/*
 * Binds one GetBackgroundIdBean to an insert statement that replaces any row clashing on a unique
 * key.
 */
package com.ralbenex.database.dao;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.ralbenex.database.bean.GetBackgroundIdBean;

public final class BackgroundIdDao_Impl$1 extends EntityInsertAdapter<GetBackgroundIdBean> {

    @Override
    public void bind(SQLiteStatement statement, GetBackgroundIdBean entity) {
        // Placeholders 1 to 5 match the column list in createQuery. The four text fields are bound
        // as given, and isDomestic is bound as 1 or 0.
        statement.bindText(1, entity.getClassName());
        statement.bindText(2, entity.getNames());
        statement.bindText(3, entity.getClassNameUrl());
        statement.bindText(4, entity.getUpdateTime());
        statement.bindLong(5, entity.isDomestic() ? 1 : 0);
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `GetBackgroundIdBean` (`className`,`names`,`classNameUrl`,`updateTime`,`isDomestic`) VALUES (?,?,?,?,?)";
    }
}
