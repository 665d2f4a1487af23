/*
 * Implements StickersIdDao over a RoomDatabase, storing and reading GetStickersIdBean rows in the
 * GetStickersIdBean table. Writes go through one shared insert adapter built in init, which
 * upserts each bean by binding its five columns and turning isDomestic into 1 or 0. Reads prepare
 * a statement inside performSuspending, bind the domestic flag and any name, resolve column
 * indexes by name, then step through the rows, rebuilding beans and reading any nonzero isDomestic
 * back as true. getPagingSource instead hands a bound raw query to a LimitOffsetPagingSource,
 * which calls convertRows for each page. Deletes run one statement on a writable connection inside
 * a transaction.
 */
package com.ralbenex.database.dao

import androidx.compose.runtime.internal.StabilityInferred
import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.ralbenex.database.bean.GetStickersIdBean

import kotlin.reflect.KClass

import unnamed.StickersIdDao

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
@StabilityInferred(parameters = 0)
public class StickersIdDao_Impl public constructor(
  __db: RoomDatabase,
) : StickersIdDao {
  /**
   * Every query, write and paging source runs against this database.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by insertSet and insertList, so both use the same upsert SQL and
   * bindings.
   */
  private val __insertAdapterOfGetStickersIdBean: EntityInsertAdapter<GetStickersIdBean>
  init {
    this.__db = __db
    this.__insertAdapterOfGetStickersIdBean = object : EntityInsertAdapter<GetStickersIdBean>() {
      // OR REPLACE means a row that breaks a primary or unique key constraint replaces the stored
      // row instead of failing, so inserting a bean again refreshes it.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `GetStickersIdBean` (`className`,`names`,`classNameUrl`,`updateTime`,`isDomestic`) VALUES (?,?,?,?,?)"

      // Placeholders are 1-based and follow the column order in createQuery, so reordering one
      // side means moving the other to match.
      protected override fun bind(statement: SQLiteStatement, entity: GetStickersIdBean) {
        statement.bindText(1, entity.className)
        statement.bindText(2, entity.names)
        statement.bindText(3, entity.classNameUrl)
        statement.bindText(4, entity.updateTime)
        // SQLite has no boolean type, so true is stored as 1 and false as 0; every read maps any
        // nonzero value back to true.
        val _tmp: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(5, _tmp.toLong())
      }
    }
  }

  /**
   * The arguments false and true ask for a writable connection and a transaction, so the whole set
   * is written together and a failing row rolls back the batch; an empty set writes nothing.
   */
  public override suspend fun insertSet(set: Set<GetStickersIdBean>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGetStickersIdBean.insert(_connection, set)
  }

  /**
   * Same upsert as insertSet; if the list holds two beans with the same key, the later one
   * replaces the earlier within this call.
   */
  public override suspend fun insertList(list: List<GetStickersIdBean>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGetStickersIdBean.insert(_connection, list)
  }

  /**
   * Uses a read-only connection without a transaction; an empty table yields an empty list.
   */
  public override suspend fun getAll(): List<GetStickersIdBean> {
    val _sql: String = "SELECT * FROM GetStickersIdBean"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once, before stepping, so the column order of SELECT *
        // does not matter; a missing column throws here.
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
        val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
        val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _result: MutableList<GetStickersIdBean> = mutableListOf()
        // step returns false once the last row has been read, which ends the loop.
        while (_stmt.step()) {
          val _item: GetStickersIdBean
          val _tmpClassName: String
          // Each text column is read into a non-null String, so these columns are expected never
          // to hold NULL.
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
          _item = GetStickersIdBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even if mapping a row throws, so the statement is never left open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns only rows whose stored flag matches isDomestic, in no order set by the query.
   */
  public override suspend fun getByDomestic(isDomestic: Boolean): List<GetStickersIdBean> {
    val _sql: String = "SELECT * FROM GetStickersIdBean WHERE isDomestic = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // For example, isDomestic = false binds 0 and selects only rows stored with 0.
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
        val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
        val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _result: MutableList<GetStickersIdBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: GetStickersIdBean
          val _tmpClassName: String
          _tmpClassName = _stmt.getText(_columnIndexOfClassName)
          val _tmpNames: String
          _tmpNames = _stmt.getText(_columnIndexOfNames)
          val _tmpClassNameUrl: String
          _tmpClassNameUrl = _stmt.getText(_columnIndexOfClassNameUrl)
          val _tmpUpdateTime: String
          _tmpUpdateTime = _stmt.getText(_columnIndexOfUpdateTime)
          val _tmpIsDomestic: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
          _tmpIsDomestic = _tmp_1 != 0
          _item = GetStickersIdBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not a suspend function: nothing is queried here, and rows are fetched only when the paging
   * source loads a page.
   */
  public override fun getPagingSource(isDomestic: Boolean): PagingSource<Int, GetStickersIdBean> {
    val _sql: String = "SELECT * FROM GetStickersIdBean WHERE isDomestic = ?"
    // The binding lambda captures isDomestic and is applied again to each statement prepared for a
    // page.
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
    }
    // The table name lets the source watch GetStickersIdBean and invalidate itself when the table
    // changes, so the pager reloads.
    return object : LimitOffsetPagingSource<GetStickersIdBean>(_rawQuery, __db, "GetStickersIdBean") {
      protected override suspend fun convertRows(query: RoomRawQuery, itemCount: Int): List<GetStickersIdBean> {
        return performSuspending(this@StickersIdDao_Impl.__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(query.sql)
          // Bindings must be applied before the first step, or the isDomestic placeholder would be
          // unbound.
          query.getBindingFunction()(_stmt)
          try {
            val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
            val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
            val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
            val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
            val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
            val _result: MutableList<GetStickersIdBean> = mutableListOf()
            while (_stmt.step()) {
              val _item: GetStickersIdBean
              val _tmpClassName: String
              _tmpClassName = _stmt.getText(_columnIndexOfClassName)
              val _tmpNames: String
              _tmpNames = _stmt.getText(_columnIndexOfNames)
              val _tmpClassNameUrl: String
              _tmpClassNameUrl = _stmt.getText(_columnIndexOfClassNameUrl)
              val _tmpUpdateTime: String
              _tmpUpdateTime = _stmt.getText(_columnIndexOfUpdateTime)
              val _tmpIsDomestic: Boolean
              val _tmp_1: Int
              _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
              _tmpIsDomestic = _tmp_1 != 0
              _item = GetStickersIdBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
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
   * LIKE with '%' on both sides matches name anywhere inside names; for example, "cat" matches
   * "big cat pack". An empty name matches every row with that flag, and any % or _ inside name
   * acts as a wildcard.
   */
  public override suspend fun searchByName(name: String, isDomestic: Boolean): List<GetStickersIdBean> {
    val _sql: String = "SELECT * FROM GetStickersIdBean WHERE isDomestic = ? AND names LIKE '%' || ? || '%'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // The second placeholder holds the search text that the SQL concatenation wraps in %.
        _argIndex = 2
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
        val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
        val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _result: MutableList<GetStickersIdBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: GetStickersIdBean
          val _tmpClassName: String
          _tmpClassName = _stmt.getText(_columnIndexOfClassName)
          val _tmpNames: String
          _tmpNames = _stmt.getText(_columnIndexOfNames)
          val _tmpClassNameUrl: String
          _tmpClassNameUrl = _stmt.getText(_columnIndexOfClassNameUrl)
          val _tmpUpdateTime: String
          _tmpUpdateTime = _stmt.getText(_columnIndexOfUpdateTime)
          val _tmpIsDomestic: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
          _tmpIsDomestic = _tmp_1 != 0
          _item = GetStickersIdBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a write transaction; one step executes the DELETE, which removes every row.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM GetStickersIdBean"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes only rows whose flag matches, leaving rows with the other flag untouched.
   */
  public override suspend fun deleteByDomestic(isDomestic: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM GetStickersIdBean WHERE isDomestic = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Both conditions must hold, and className is compared exactly, unlike the substring match in
   * searchByName.
   */
  public override suspend fun deleteByDomesticAndName(
    isDomestic: Boolean,
    className: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM GetStickersIdBean WHERE isDomestic = ? AND className = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, className)
      // One step runs the delete; if no row matches, nothing is removed and no error is raised.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column is stored as plain text or an integer, so no type
     * converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
