/*
 * Updates an existing TutorialAllBean row in place: createQuery gives an UPDATE OR ABORT that sets
 * all fourteen columns and matches the row by id, and bind fills the fifteen placeholders from the
 * entity.
 */
package com.ralbenex.database.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.sqlite.SQLiteStatement;

import com.ralbenex.database.bean.TutorialAllBean;

import unnamed.TutorialItemConverter;

@SuppressWarnings({"deprecation", "this-escape", "UNCHECKED", "removal"})
public final class TutorialDao_Impl$2 extends EntityDeleteOrUpdateAdapter<TutorialAllBean> {
    // Placeholders 1 to 14 are the SET values in column order, and 15 is the WHERE id, bound from
    // the same getter, so the row is found by the entity's current id.
    @Override // androidx.room.EntityDeleteOrUpdateAdapter
    public void bind(SQLiteStatement statement, TutorialAllBean entity) {
        statement.bindLong(1, entity.getId());
        statement.bindText(2, entity.getName());
        statement.bindText(3, entity.getDesc());
        statement.bindText(4, entity.getCover_url());
        // items are stored as JSON text
        String jsonFromItems = TutorialItemConverter.toJson(entity.getItems());
        // A null converter result is written as SQL NULL.
        if (jsonFromItems == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, jsonFromItems);
        }
        statement.bindText(6, entity.getSign());
        statement.bindText(7, entity.getBaseSign());
        statement.bindText(8, entity.getKeyword());
        statement.bindLong(9, entity.getView_num());
        statement.bindLong(10, entity.getLike_num());
        statement.bindText(11, entity.getCreated_at());
        statement.bindLong(12, entity.getOrder());
        // true is stored as 1 and false as 0.
        statement.bindLong(13, entity.isDomestic() ? 1L : 0L);
        statement.bindText(14, entity.getLanguage());
        statement.bindLong(15, entity.getId());
    }

    // OR ABORT makes a constraint violation fail this statement and undo its changes; a bean whose
    // id matches no row updates nothing.
    @Override // androidx.room.EntityDeleteOrUpdateAdapter
    public String createQuery() {
        return "UPDATE OR ABORT `TutorialAllBean` SET `id` = ?,`name` = ?,`desc` = ?,`cover_url` = ?,`items` = ?,`sign` = ?,`baseSign` = ?,`keyword` = ?,`view_num` = ?,`like_num` = ?,`created_at` = ?,`order` = ?,`isDomestic` = ?,`language` = ? WHERE `id` = ?";
    }
}
