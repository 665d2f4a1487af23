/*
 * Supplies pages of GetBackgroundIdBean rows to Paging through Room's LimitOffsetPagingSource,
 * which builds each page query and watches the given tables. convertRows sends every page query to
 * readRows on a read-only connection outside a transaction. readRows maps the rows, in order, into
 * a list.
 */
package com.ralbenex.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.ralbenex.database.bean.GetBackgroundIdBean;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

public final class BackgroundIdDao_Impl$getPagingSource$1 extends LimitOffsetPagingSource {
    /**
     * Held only so convertRows can get the dao's database through
     * BackgroundIdDao_Impl.getRoomDatabase.
     */
    public final BackgroundIdDao_Impl dao;

    public BackgroundIdDao_Impl$getPagingSource$1(RoomRawQuery query, BackgroundIdDao_Impl dao, RoomDatabase database, String[] tables) {
        super(query, database, tables);
        this.dao = dao;
    }

    @Override
    public Object convertRows(RoomRawQuery query, int i, Continuation continuation) {
        // Requests a read-only connection with no transaction and suspends until readRows returns
        // the page list.
        return DBUtil.performSuspending(BackgroundIdDao_Impl.getRoomDatabase(this.dao), true, false,
                connection -> readRows(query, connection), continuation);
    }

    // Runs the page query on the given connection and maps every row to a GetBackgroundIdBean.
    public static List readRows(RoomRawQuery sqlQuery, SQLiteConnection it) {
        SQLiteStatement _stmt = it.prepare(sqlQuery.getSql());
        // Binds the page query's arguments to the statement before the first step.
        sqlQuery.getBindingFunction().invoke(_stmt);
        try {
            // Resolves each column position by name once. A missing column throws before the loop
            // starts.
            int _columnIndexOfClassName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "className");
            int _columnIndexOfNames = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "names");
            int _columnIndexOfClassNameUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "classNameUrl");
            int _columnIndexOfUpdateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTime");
            int _columnIndexOfIsDomestic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDomestic");
            List<GetBackgroundIdBean> _tmpList = new ArrayList<>();
            while (_stmt.step()) {
                String className = _stmt.getText(_columnIndexOfClassName);
                String names = _stmt.getText(_columnIndexOfNames);
                String classNameUrl = _stmt.getText(_columnIndexOfClassNameUrl);
                String updateTime = _stmt.getText(_columnIndexOfUpdateTime);
                // isDomestic is read as a long and any nonzero value becomes true. The four text
                // columns are read without a NULL check.
                boolean isDomestic = (int) _stmt.getLong(_columnIndexOfIsDomestic) != 0;
                GetBackgroundIdBean getBackgroundIdBean = new GetBackgroundIdBean(className, names, classNameUrl, updateTime, isDomestic);
                _tmpList.add(getBackgroundIdBean);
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
