/*
 * Loads TutorialAllBean rows page by page: the base class builds each page's LIMIT/OFFSET query,
 * convertRows runs it on the owning DAO's database as a read-only suspending call, and queryRows
 * steps the statement into a list of beans. The table names given to the constructor go to the
 * base class, which watches them and invalidates this source when they change, so a fresh load
 * follows. queryRows is static and keeps nothing between pages.
 */
package com.ralbenex.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.ralbenex.database.bean.TutorialAllBean;
import com.ralbenex.database.bean.TutorialItemBean;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import unnamed.TutorialItemConverter;

@SuppressWarnings({"deprecation", "this-escape", "UNCHECKED", "removal"})
public final class TutorialDao_Impl$getPaging6Source$1 extends LimitOffsetPagingSource<TutorialAllBean> {
    // Owning DAO, held only so convertRows can reach its database on each page load.
    public final TutorialDao_Impl dao;

    // Query, database and watched table names go straight to the base class.
    public TutorialDao_Impl$getPaging6Source$1(RoomRawQuery roomRawQuery, TutorialDao_Impl tutorialDao_Impl, RoomDatabase roomDatabase, String[] tables) {
        super(roomRawQuery, roomDatabase, tables);
        this.dao = tutorialDao_Impl;
    }

    // Reads every row of the query into a TutorialAllBean
    public static List<TutorialAllBean> queryRows(RoomRawQuery roomRawQuery, SQLiteConnection connection) {
        // The page's SQL is prepared and its arguments bound by the query's own binding function
        // before any column is read; the finally block closes the statement after a full read or
        // an exception.
        SQLiteStatement statement = connection.prepare(roomRawQuery.getSql());
        roomRawQuery.getBindingFunction().invoke(statement);
        try {
            // Indexes are looked up by column name, so column order in the result does not matter;
            // a missing column throws before any row is read.
            int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "id");
            int nameIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "name");
            int descIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "desc");
            int coverUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "cover_url");
            int itemsIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "items");
            int signIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "sign");
            int baseSignIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "baseSign");
            int keywordIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "keyword");
            int viewNumIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "view_num");
            int likeNumIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "like_num");
            int createdAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "created_at");
            int orderIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "order");
            int isDomesticIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isDomestic");
            int languageIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "language");
            ArrayList<TutorialAllBean> result = new ArrayList<>();
            // step() returns false after the last row, so an empty page gives an empty list, not
            // null.
            while (statement.step()) {
                int id = (int) statement.getLong(idIndex);
                String name = statement.getText(nameIndex);
                String desc = statement.getText(descIndex);
                String coverUrl = statement.getText(coverUrlIndex);
                // A NULL items column stays null instead of being read as text, so the converter
                // only sees stored JSON.
                String itemsJson = statement.isNull(itemsIndex) ? null : statement.getText(itemsIndex);
                List<TutorialItemBean> items = null;
                if (itemsJson != null) {
                    items = TutorialItemConverter.fromJson(itemsJson);
                }
                // items must be non-null: a NULL column, or JSON the converter turns into null,
                // aborts the whole page with IllegalStateException rather than skipping the row.
                if (items == null) {
                    throw new IllegalStateException("Expected NON-NULL 'kotlin.collections.List<com.ralbenex.database.bean.TutorialItemBean>', but it was NULL.");
                }
                String sign = statement.getText(signIndex);
                String baseSign = statement.getText(baseSignIndex);
                String keyword = statement.getText(keywordIndex);
                int viewNum = (int) statement.getLong(viewNumIndex);
                int likeNum = (int) statement.getLong(likeNumIndex);
                String createdAt = statement.getText(createdAtIndex);
                int order = (int) statement.getLong(orderIndex);
                // 0 reads as false and any other stored value, such as 1 or 2, reads as true.
                boolean isDomestic = ((int) statement.getLong(isDomesticIndex)) != 0;
                String language = statement.getText(languageIndex);
                result.add(new TutorialAllBean(id, name, desc, coverUrl, items, sign, baseSign, keyword, viewNum, likeNum, createdAt, order, isDomestic, language));
            }
            return result;
        } finally {
            statement.close();
        }
    }

    // The base class calls this with the already-paged query; the flags ask for a read-only
    // connection outside a transaction, and the list comes back through the coroutine
    // continuation.
    @Override // androidx.room.paging.LimitOffsetPagingSource
    public Object convertRows(RoomRawQuery roomRawQuery, int itemCount, Continuation continuation) {
        return DBUtil.performSuspending(TutorialDao_Impl.getDatabase(this.dao), true, false, connection -> queryRows(roomRawQuery, connection), continuation);
    }
}
