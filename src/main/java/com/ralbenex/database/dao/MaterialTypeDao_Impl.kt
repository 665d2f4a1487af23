/*
 * Persists MaterialTypeBean rows in a table of the same name through the RoomDatabase passed in,
 * implementing MaterialTypeDao. Inserts and deletes run through performSuspending as writable work
 * inside a transaction. Queries run read-only with no transaction. Every call prepares, steps and
 * closes its own statement, so no statement is shared between calls. The isDomestic flag is saved
 * as 1 or 0 and filtered by binding that number. Rows are rebuilt by looking up columns by name,
 * both for whole-list reads and for each page that getPagingSource's LimitOffsetPagingSource
 * loads.
 */
package com.ralbenex.database.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.ralbenex.database.bean.MaterialTypeBean
import kotlin.reflect.KClass
import unnamed.MaterialTypeDao

@Suppress(
    "CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName",
    "REDUNDANT_PROJECTION", "RemoveExplicitTypeArguments", "UNNECESSARY_SAFE_CALL",
    "UNUSED_ANONYMOUS_PARAMETER",
)
public class MaterialTypeDao_Impl(
    private val database: RoomDatabase,
) : MaterialTypeDao {
    /**
     * Maps one MaterialTypeBean onto one row. The placeholder numbers in bind follow the column
     * order written in createQuery, so adding or moving a column means editing both.
     */
    private val insertAdapter = object : EntityInsertAdapter<MaterialTypeBean>() {
        // With OR REPLACE, a new row that conflicts with a stored one on a unique constraint
        // deletes and replaces it rather than aborting the insert.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `MaterialTypeBean` (`className`,`names`,`classNameUrl`," +
                "`updateTime`,`isDomestic`) VALUES (?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: MaterialTypeBean) {
            statement.bindText(1, entity.className)
            statement.bindText(2, entity.names)
            statement.bindText(3, entity.classNameUrl)
            statement.bindText(4, entity.updateTime)
            // The boolean becomes 1 or 0 because SQLite stores it as an integer. Every filter on
            // isDomestic binds these same numbers.
            statement.bindLong(5, if (entity.isDomestic) 1L else 0L)
        }
    }

    /**
     * Writable and transactional, so the rows in the list are committed together. An empty list
     * leaves the table unchanged.
     */
    override suspend fun insert(list: List<MaterialTypeBean>): Unit = performSuspending(database, false, true) { _connection ->
        insertAdapter.insert(_connection, list)
    }

    override suspend fun getAll(): List<MaterialTypeBean> = performSuspending(database, true, false) { _connection ->
        val _sql: String = "SELECT * FROM MaterialTypeBean"
        // The finally block closes this statement whether the loop finishes or a lookup throws.
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // Positions are found by column name once per query, since SELECT * gives no fixed
            // order in this code. An absent column makes getColumnIndexOrThrow throw before any
            // row is read.
            val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
            val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
            val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
            val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
            val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
            val _result: MutableList<MaterialTypeBean> = mutableListOf()
            // Each successful step moves to the next row. When none remain the loop ends, so a
            // table with no rows returns an empty list.
            while (_stmt.step()) {
                val _item: MaterialTypeBean
                val _tmpClassName: String
                _tmpClassName = _stmt.getText(_columnIndexOfClassName)
                val _tmpNames: String
                _tmpNames = _stmt.getText(_columnIndexOfNames)
                val _tmpClassNameUrl: String
                _tmpClassNameUrl = _stmt.getText(_columnIndexOfClassNameUrl)
                val _tmpUpdateTime: String
                _tmpUpdateTime = _stmt.getText(_columnIndexOfUpdateTime)
                val _tmpIsDomestic: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
                // Zero maps to false and every other stored number to true. This mirrors bind,
                // which writes only 1 or 0.
                _tmpIsDomestic = _tmp != 0
                _item = MaterialTypeBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
                _result.add(_item)
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Empties the table inside one write transaction. use closes the prepared statement after it
     * steps once.
     */
    override suspend fun deleteAll() {
        performSuspending (database, false, true) { _connection ->
            val sql = "DELETE FROM MaterialTypeBean"
            _connection.prepare(sql).use { it.step() }
        }
    }

    /**
     * Returns a source without querying yet. The captured isDomestic is bound as 1 or 0 whenever
     * the source runs its query.
     */
    override fun getPagingSource(isDomestic: Boolean): PagingSource<Int, MaterialTypeBean>{
        val _sql: String = "SELECT * FROM MaterialTypeBean WHERE isDomestic = ?"
        // The final argument names the table the paging source observes. Any change there
        // invalidates the source so the pager reloads.
        return object : LimitOffsetPagingSource<MaterialTypeBean>(
            sourceQuery = RoomRawQuery(
                sql = _sql,
                onBindStatement = {
                    it.bindLong(1, if(isDomestic) 1L else 0L)
                }
            ),
            db = database,
            "MaterialTypeBean") {

            // Loads one page by preparing the SQL carried by the sourceQuery passed in and
            // applying its binding function. The resulting rows are mapped as in getAll.
            override suspend fun convertRows(sourceQuery: RoomRawQuery, itemCount: Int): List<MaterialTypeBean> {
                return performSuspending(
                    db = database,
                    isReadOnly = true,
                    inTransaction = false
                ) { _connection ->
                    val _stmt: SQLiteStatement = _connection.prepare(sourceQuery.sql)
                    // Applies the captured binding so the isDomestic placeholder holds 1 or 0
                    // before stepping.
                    sourceQuery.getBindingFunction().invoke(_stmt)
                    try {
                        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
                        val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
                        val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
                        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
                        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")

                        val _result: MutableList<MaterialTypeBean> = mutableListOf()
                        while (_stmt.step()) {
                            val _item: MaterialTypeBean
                            val _tmpClassName: String
                            _tmpClassName = _stmt.getText(_columnIndexOfClassName)
                            val _tmpNames: String
                            _tmpNames = _stmt.getText(_columnIndexOfNames)
                            val _tmpClassNameUrl: String
                            _tmpClassNameUrl = _stmt.getText(_columnIndexOfClassNameUrl)
                            val _tmpUpdateTime: String
                            _tmpUpdateTime = _stmt.getText(_columnIndexOfUpdateTime)
                            val _tmpIsDomestic: Boolean
                            val _tmp: Int
                            _tmp = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
                            _tmpIsDomestic = _tmp != 0
                            _item = MaterialTypeBean(
                                className = _tmpClassName,
                                names = _tmpNames,
                                classNameUrl = _tmpClassNameUrl,
                                updateTime = _tmpUpdateTime,
                                isDomestic = _tmpIsDomestic,
                            )
                            _result.add(_item)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
                }
            }

        }
    }

    /**
     * Both conditions must match, so only the row with this className and this flag value is
     * removed. A row with the same className and the opposite flag stays.
     */
    override suspend fun deleteByClassName(
        className: String,
        isDomestic: Boolean
    ) {
        performSuspending (database, false, true) { _connection ->
            val sql = "DELETE FROM MaterialTypeBean WHERE className = ? AND isDomestic = ?"
            _connection.prepare(sql).use {
                it.bindText(1, className)
                it.bindLong(2, if (isDomestic) 1L else 0L)
                it.step()
            }
        }
    }

    /**
     * Reads the rows for one flag value with the getAll mapping. Passing true binds 1 and returns
     * only rows stored with 1.
     */
    override suspend fun getByDomestic(isDomestic: Boolean): List<MaterialTypeBean> = performSuspending(database, true, false) { _connection ->
        val _sql: String = "SELECT * FROM MaterialTypeBean WHERE isDomestic = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // The bind sits inside the try, so a failure here still reaches the finally block and
            // closes the statement.
            _stmt.bindLong(1, if (isDomestic) 1L else 0L)
            val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
            val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
            val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
            val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
            val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
            val _result: MutableList<MaterialTypeBean> = mutableListOf()
            while (_stmt.step()) {
                val _item: MaterialTypeBean
                val _tmpClassName: String
                _tmpClassName = _stmt.getText(_columnIndexOfClassName)
                val _tmpNames: String
                _tmpNames = _stmt.getText(_columnIndexOfNames)
                val _tmpClassNameUrl: String
                _tmpClassNameUrl = _stmt.getText(_columnIndexOfClassNameUrl)
                val _tmpUpdateTime: String
                _tmpUpdateTime = _stmt.getText(_columnIndexOfUpdateTime)
                val _tmpIsDomestic: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
                _tmpIsDomestic = _tmp != 0
                _item = MaterialTypeBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
                _result.add(_item)
            }
            _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Deletes all rows with the given flag value and leaves those with the other value untouched.
     */
    override suspend fun deleteByDomestic(isDomestic: Boolean) {
        performSuspending (database, false, true) { _connection ->
            val sql = "DELETE FROM MaterialTypeBean WHERE isDomestic = ?"
            _connection.prepare(sql).use {
                it.bindLong(1, if (isDomestic) 1L else 0L)
                it.step()
            }
        }
    }

    /**
     * Returns an empty list: the text columns need no converter, and the flag is translated inline
     * to and from 1 or 0.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
