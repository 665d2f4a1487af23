/*
 * Stores and reads HairBean rows through Room, covering bulk writes, a paged query, a full query
 * and a delete, each filtered by the same two flags. Every method runs its SQL on a connection
 * obtained from the shared RoomDatabase via performSuspending: writes run in a read-write
 * transaction and reads on a read-only connection. Booleans are stored as integers 1 or 0 and read
 * back as true for any nonzero value. Rows are turned into HairBean objects by looking up each
 * column by name and then stepping the statement row by row.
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
import com.ralbenex.database.bean.HairBean
import kotlin.reflect.KClass
import unnamed.HairDao

@Suppress("ktlint", "KotlinRedundantDiagnosticSuppress")
public class HairDao_Impl(
  __db: RoomDatabase,
) : HairDao {
  /**
   * The database every method opens its connections from; it is also handed to the paging source
   * so that source can watch the HairBean table.
   */
  private val __db: RoomDatabase

  /**
   * Reusable insert helper, built once in init, that prepares the insert SQL and binds one
   * HairBean per row.
   */
  private val __insertAdapterOfHairBean: EntityInsertAdapter<HairBean>
  init {
    this.__db = __db
    this.__insertAdapterOfHairBean = object : EntityInsertAdapter<HairBean>() {
      // OR REPLACE means a row that breaks a uniqueness constraint of the table replaces the
      // stored row instead of failing the insert.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `HairBean` (`id`,`small`,`big`,`viewNum`,`pay`,`style`,`isMan`,`isDomestic`) VALUES (?,?,?,?,?,?,?,?)"

      // Binding positions 1 to 8 must follow the column order in the insert SQL above; reordering
      // either one alone would store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: HairBean) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.small)
        statement.bindText(3, entity.big)
        statement.bindLong(4, entity.viewNum.toLong())
        statement.bindLong(5, entity.pay.toLong())
        statement.bindLong(6, entity.style.toLong())
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the read paths treat
        // any nonzero value as true.
        val _tmp: Int = if (entity.isMan) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
      }
    }
  }

  /**
   * Runs inside a write transaction, so an exception on any element propagates and the batch is
   * not committed; an empty list writes nothing.
   */
  public override suspend fun insert(list: List<HairBean>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfHairBean.insert(_connection, list)
  }

  /**
   * Builds a paging source over rows matching both flags; each page loads lazily as the UI
   * scrolls.
   */
  public override fun getPagingSource(
    isMan: Boolean,
    isDomestic: Boolean,
  ): PagingSource<Int, HairBean> {
    val _sql: String = "SELECT * FROM HairBean WHERE isMan = ? AND isDomestic = ?"
    // The binding lambda is kept inside the raw query, so it can be applied again to every page
    // statement the paging source prepares.
    val _rawStatement: RoomRawQuery = RoomRawQuery(_sql) {
      var _argIndex: Int = 1
      val _tmp: Int = if (isMan) 1 else 0
      it.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      val _tmp_1: Int = if (isDomestic) 1 else 0
      it.bindLong(_argIndex, _tmp_1.toLong())
    }
    // Passing the table name "HairBean" lets the paging source invalidate itself when that table
    // changes, for example after insert or deleteByFlags.
    return object : LimitOffsetPagingSource<HairBean>(_rawStatement, __db, "HairBean") {
      /**
       * Receives the query already limited to one page and maps its rows; itemCount is not used
       * here.
       */
      protected override suspend fun convertRows(`query`: RoomRawQuery, itemCount: Int):
          List<HairBean> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(query.sql)
        // Reapplies the isMan and isDomestic bindings to this freshly prepared statement; without
        // it the placeholders would stay unbound.
        query.getBindingFunction().invoke(_stmt)
        try {
          // Column positions are looked up by name once, before stepping; a missing column throws
          // instead of reading the wrong data.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
          val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
          val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
          val _columnIndexOfPay: Int = getColumnIndexOrThrow(_stmt, "pay")
          val _columnIndexOfStyle: Int = getColumnIndexOrThrow(_stmt, "style")
          val _columnIndexOfIsMan: Int = getColumnIndexOrThrow(_stmt, "isMan")
          val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
          val _result: MutableList<HairBean> = mutableListOf()
          // step returns false once the rows are exhausted, so a page with no matches yields an
          // empty list.
          while (_stmt.step()) {
            val _item: HairBean
            val _tmpId: Int
            // The stored integer is narrowed to Int; values outside the Int range keep only their
            // low 32 bits, so 4294967297 becomes 1.
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpSmall: String
            _tmpSmall = _stmt.getText(_columnIndexOfSmall)
            val _tmpBig: String
            _tmpBig = _stmt.getText(_columnIndexOfBig)
            val _tmpViewNum: Int
            _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
            val _tmpPay: Int
            _tmpPay = _stmt.getLong(_columnIndexOfPay).toInt()
            val _tmpStyle: Int
            _tmpStyle = _stmt.getLong(_columnIndexOfStyle).toInt()
            val _tmpIsMan: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfIsMan).toInt()
            // Any nonzero stored value counts as true, so 2 also maps to true.
            _tmpIsMan = _tmp != 0
            val _tmpIsDomestic: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
            _tmpIsDomestic = _tmp_1 != 0
            _item = HairBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpPay,_tmpStyle,_tmpIsMan,_tmpIsDomestic)
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  /**
   * Removes every row whose two flags both match, in a write transaction; no matching rows leaves
   * the table unchanged.
   */
  public override suspend fun deleteByFlags(isMan: Boolean, isDomestic: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM HairBean WHERE isMan = ? AND isDomestic = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isMan) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      val _tmp_1: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp_1.toLong())
      // A single step runs the DELETE to completion.
      _stmt.step()
    }
  }

  /**
   * Returns all matching rows at once rather than in pages, mapped in the same way as the paging
   * source.
   */
  public override suspend fun queryByFlags(isMan: Boolean, isDomestic: Boolean): List<HairBean> =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM HairBean WHERE isMan = ? AND isDomestic = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isMan) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      val _tmp_1: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp_1.toLong())
      // The arguments are bound before any step, and the column lookups also happen before the
      // first row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
      val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
      val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
      val _columnIndexOfPay: Int = getColumnIndexOrThrow(_stmt, "pay")
      val _columnIndexOfStyle: Int = getColumnIndexOrThrow(_stmt, "style")
      val _columnIndexOfIsMan: Int = getColumnIndexOrThrow(_stmt, "isMan")
      val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
      val _result: MutableList<HairBean> = mutableListOf()
      while (_stmt.step()) {
        val _item: HairBean
        val _tmpId: Int
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpSmall: String
        _tmpSmall = _stmt.getText(_columnIndexOfSmall)
        val _tmpBig: String
        _tmpBig = _stmt.getText(_columnIndexOfBig)
        val _tmpViewNum: Int
        _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
        val _tmpPay: Int
        _tmpPay = _stmt.getLong(_columnIndexOfPay).toInt()
        val _tmpStyle: Int
        _tmpStyle = _stmt.getLong(_columnIndexOfStyle).toInt()
        val _tmpIsMan: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfIsMan).toInt()
        _tmpIsMan = _tmp_2 != 0
        val _tmpIsDomestic: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
        _tmpIsDomestic = _tmp_3 != 0
        _item = HairBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpPay,_tmpStyle,_tmpIsMan,_tmpIsDomestic)
        _result.add(_item)
      }
      _result
    }
  }

  public companion object {
    /**
     * Every column maps to Int, String or Boolean, so no type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
