/*
 * Stores and reads PuzzleTypeBean rows in the PuzzleTypeBean table through a RoomDatabase. Writes
 * go through performSuspending with flags (false, true), so they run in a transaction. Reads use
 * (true, false), so they run read-only without one. Every statement is prepared on the connection
 * it is given, bound with 1-based indexes, stepped, and closed in a finally block. isDomestic is
 * written as 1 or 0 both on insert and in every WHERE filter, and any nonzero value reads back as
 * true. getDomesticPaged only builds a query; the paging source runs it later through convertRows.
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

import com.ralbenex.database.bean.PuzzleTypeBean

import kotlin.reflect.KClass

import unnamed.PuzzleTypeDao

@Suppress("ktlint:standard:class-naming", "ktlint:standard:function-naming", "ClassName", "unused", "SpellCheckingInspection")
class PuzzleTypeDao_Impl(
  database: RoomDatabase,
) : PuzzleTypeDao {
  /**
   * Every method runs against this database, and the paging source uses it too.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by insert and insertAll, so both follow the same column order
   * and conflict rule.
   */
  private val __insertionAdapterOfPuzzleTypeBean: EntityInsertAdapter<PuzzleTypeBean>

  init {
    this.__db = database
    this.__insertionAdapterOfPuzzleTypeBean = object : EntityInsertAdapter<PuzzleTypeBean>() {
      // With OR REPLACE, a row that collides with an existing row's key or unique constraint
      // replaces that row instead of raising an error.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `PuzzleTypeBean` (`className`,`names`,`classNameUrl`,`updateTime`,`isDomestic`) VALUES (?,?,?,?,?)"

      // Placeholder indexes 1 to 5 must follow the column order in the INSERT text above; swapping
      // two binds would store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: PuzzleTypeBean) {
        statement.bindText(1, entity.className)
        statement.bindText(2, entity.names)
        statement.bindText(3, entity.classNameUrl)
        statement.bindText(4, entity.updateTime)
        // true is stored as 1 and false as 0. The delete and select filters bind the same
        // encoding, so changing it here would make those filters miss rows.
        val _tmp: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(5, _tmp.toLong())
      }
    }
  }

  /**
   * The whole list is inserted inside one write transaction, so a failure part-way leaves none of
   * the list applied.
   */
  public override suspend fun insertAll(list: List<PuzzleTypeBean>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertionAdapterOfPuzzleTypeBean.insert(_connection, list)
  }

  public override suspend fun insert(bean: PuzzleTypeBean): Unit = performSuspending(__db, false, true) { _connection ->
    __insertionAdapterOfPuzzleTypeBean.insert(_connection, bean)
  }

  /**
   * Returns every row in whatever order SQLite yields, since there is no ORDER BY; an empty table
   * gives an empty list.
   */
  public override suspend fun getAll(): List<PuzzleTypeBean> {
    val _sql: String = "SELECT * FROM PuzzleTypeBean"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once before the loop, so the column order of SELECT * does
        // not matter; a missing column throws.
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
        val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
        val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _result: MutableList<PuzzleTypeBean> = mutableListOf()
        // step() returns true while a row is available and false after the last one, which ends
        // the loop.
        while (_stmt.step()) {
          val _item: PuzzleTypeBean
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
          // Any nonzero value maps to true; for example, a stored 2 reads as true and 0 reads as
          // false.
          _tmpIsDomestic = _tmp != 0
          _item = PuzzleTypeBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or row mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Not suspending: nothing touches the database here, and rows are fetched only when the returned
   * source loads a page.
   */
  public override fun getDomesticPaged(domestic: Boolean): PagingSource<Int, PuzzleTypeBean> {
    // The lambda only records how to bind the flag; it runs later on each statement the paging
    // source prepares.
    val _rawQuery: RoomRawQuery = RoomRawQuery("SELECT * FROM PuzzleTypeBean WHERE isDomestic = ?") {
      _stmt -> var _argIndex: Int = 1
      val _tmp: Int = if (domestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex++
    }
    // The table name tells the paging source which table's changes should invalidate it.
    return object : LimitOffsetPagingSource<PuzzleTypeBean>(_rawQuery, __db, "PuzzleTypeBean") {
      /**
       * The SQL and bindings are taken from the query handed in by the paging source, not from
       * _rawQuery, so the page it asks for is what gets read.
       */
      public override suspend fun convertRows(query: RoomRawQuery, itemCount: Int): List<PuzzleTypeBean> = performSuspending(__db, true, false) { _connection ->
        val _preparedQueryStatement = _connection.prepare(query.sql)
        // Binding must happen before the first step(); otherwise the placeholder for isDomestic
        // would be left unbound.
        query.getBindingFunction().invoke(_preparedQueryStatement)
        try {
          val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_preparedQueryStatement, "className")
          val _columnIndexOfNames: Int = getColumnIndexOrThrow(_preparedQueryStatement,
              "names")
          val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_preparedQueryStatement,
              "classNameUrl")
          val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_preparedQueryStatement,
              "updateTime")
          val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_preparedQueryStatement,
              "isDomestic")
          val _result: MutableList<PuzzleTypeBean> = mutableListOf()
          while (_preparedQueryStatement.step()) {
            val _item: PuzzleTypeBean
            val _tmpClassName: String
            _tmpClassName = _preparedQueryStatement.getText(_columnIndexOfClassName)
            val _tmpNames: String
            _tmpNames = _preparedQueryStatement.getText(_columnIndexOfNames)
            val _tmpClassNameUrl: String
            _tmpClassNameUrl = _preparedQueryStatement.getText(_columnIndexOfClassNameUrl)
            val _tmpUpdateTime: String
            _tmpUpdateTime = _preparedQueryStatement.getText(_columnIndexOfUpdateTime)
            val _tmpIsDomestic: Boolean
            val _tmp_1: Int
            _tmp_1 = _preparedQueryStatement.getLong(_columnIndexOfIsDomestic).toInt()
            _tmpIsDomestic = _tmp_1 != 0
            _item =
                PuzzleTypeBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
            _result.add(_item)
          }
          _result
        } finally {
          _preparedQueryStatement.close()
        }
      }
    }
  }

  /**
   * A row is deleted only when both name and flag match. For example, className "X" with domestic
   * = true leaves a row "X" whose flag is false. When nothing matches, no row changes and no error
   * is raised.
   */
  public override suspend fun deleteByClassName(className: String, domestic: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM PuzzleTypeBean WHERE className = ? AND isDomestic = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, className)
      _argIndex++
      val _tmp: Int = if (domestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // A DELETE completes in one step, so its boolean result is not needed.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Works like getAll, but binds the flag before reading, so only rows whose stored value matches
   * 1 or 0 are returned.
   */
  public override suspend fun getByDomestic(domestic: Boolean): List<PuzzleTypeBean> {
    val _sql: String = "SELECT * FROM PuzzleTypeBean WHERE isDomestic = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (domestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex++
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
        val _columnIndexOfNames: Int = getColumnIndexOrThrow(_stmt, "names")
        val _columnIndexOfClassNameUrl: Int = getColumnIndexOrThrow(_stmt, "classNameUrl")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _result: MutableList<PuzzleTypeBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PuzzleTypeBean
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
          _item = PuzzleTypeBean(_tmpClassName,_tmpNames,_tmpClassNameUrl,_tmpUpdateTime,_tmpIsDomestic)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row with the given flag and leaves rows with the other flag in place.
   */
  public override suspend fun deleteByDomestic(domestic: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM PuzzleTypeBean WHERE isDomestic = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (domestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the table; the table itself remains.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM PuzzleTypeBean"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are needed: each column is bound directly as text or as an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
