/*
 * Supplies pages of BackgroundBean rows to Paging through Room's LimitOffsetPagingSource, which
 * builds each page query from the given query and watches the listed tables. For each page,
 * convertRows hands the page query to readRows on a read-only connection outside a transaction.
 * readRows then turns the result rows into BackgroundBean objects in row order.
 */
package com.ralbenex.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.ralbenex.database.bean.BackgroundBean;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class BackgroundDao_Impl$getPagingSource$1 extends LimitOffsetPagingSource {
    /**
     * Kept only so convertRows can reach the dao's database through
     * BackgroundDao_Impl.getRoomDatabase.
     */
    public final BackgroundDao_Impl dao;

    public BackgroundDao_Impl$getPagingSource$1(RoomRawQuery query, BackgroundDao_Impl dao, RoomDatabase database, String[] tables) {
        super(query, database, tables);
        this.dao = dao;
    }

    @Override
    public Object convertRows(RoomRawQuery query, int i, Continuation continuation) {
        // The flags ask for a read-only connection with no transaction. The lambda runs readRows
        // on that connection, and the call suspends until it returns.
        return DBUtil.performSuspending(BackgroundDao_Impl.getRoomDatabase(this.dao), true, false,
                connection -> readRows(query, connection), continuation);
    }

    // Runs the page query on the given connection and maps every row to a BackgroundBean.
    public static List readRows(RoomRawQuery sqlQuery, SQLiteConnection it) {
        SQLiteStatement _stmt = it.prepare(sqlQuery.getSql());
        // Applies the page query's argument bindings to the new statement before it is stepped.
        sqlQuery.getBindingFunction().invoke(_stmt);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws before any row is read.
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfSmall = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "small");
            int _columnIndexOfBig = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "big");
            int _columnIndexOfViewNum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "viewNum");
            int _columnIndexOfIsLock = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLock");
            int _columnIndexOfIsDomestic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDomestic");
            int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
            int _columnIndexOfOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order");
            List<BackgroundBean> _tmpList = new ArrayList<>();
            while (_stmt.step()) {
                // Integer columns are read as long and cast to int, and a nonzero isLock or
                // isDomestic reads as true. type is the only column checked for NULL; a page with
                // no rows yields an empty list.
                int id = (int) _stmt.getLong(_columnIndexOfId);
                String small = _stmt.getText(_columnIndexOfSmall);
                String big = _stmt.getText(_columnIndexOfBig);
                int viewNum = (int) _stmt.getLong(_columnIndexOfViewNum);
                boolean isLock = (int) _stmt.getLong(_columnIndexOfIsLock) != 0;
                boolean isDomestic = (int) _stmt.getLong(_columnIndexOfIsDomestic) != 0;
                String type = _stmt.isNull(_columnIndexOfType) ? null : _stmt.getText(_columnIndexOfType);
                int order = (int) _stmt.getLong(_columnIndexOfOrder);
                BackgroundBean backgroundBean = new BackgroundBean(id, small, big, viewNum, isLock, isDomestic, type, order);
                _tmpList.add(backgroundBean);
            }
            List list = _tmpList;
            _stmt.close();
            return list;
        } catch (Throwable th) {
            _stmt.close();
            throw th;
        }
    }
}
