/*
 * Stores and reads sticker rows in one Room table, mapping each StickersBean to nine columns and
 * back. Write methods share two adapters built once in init: one inserts or replaces a whole row,
 * and one deletes by id. The other queries are prepared on each call, then bound, stepped and
 * closed in a finally block or a use block. Every method that reads rows looks up column indexes
 * by name before stepping and rebuilds beans with the same field mapping, turning the stored 0/1
 * integer back into a Boolean. Apart from the companion helper, getPagingSource is the only method
 * that does not suspend; it hands its query to a paging source that fetches one page at a time.
 */
package com.ralbenex.database.dao

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.ralbenex.database.bean.StickersBean
import kotlin.reflect.KClass
import unnamed.StickersDao

/**
 * Implements StickersDao over the StickersBean table. Writes run with performSuspending(db,
 * false, true), which is writable and inside a transaction. Reads use (true, false), which is
 * read-only with no transaction.
 */
internal class StickersDao_Impl(
  private val __db: RoomDatabase,
) : StickersDao {
  /**
   * Built once in init and reused by insert and insertAll; it binds all nine columns of a bean for
   * each row written.
   */
  private val __insertAdapterOfStickersBean: EntityInsertAdapter<StickersBean>

  /**
   * Built once in init and used only by delete; it matches rows by id alone, so the other fields
   * of the passed bean do not affect which row is removed.
   */
  private val __deleteAdapterOfStickersBean: EntityDeleteOrUpdateAdapter<StickersBean>
  init {
    this.__insertAdapterOfStickersBean = object : EntityInsertAdapter<StickersBean>() {
      // OR REPLACE means a bean that collides with an existing row on a unique key overwrites that
      // row instead of failing; `order` is back-quoted because ORDER is an SQL keyword.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `StickersBean` (`id`,`small`,`big`,`viewNum`,`pay`,`style`,`isDomestic`,`type`,`order`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Parameter indexes are 1-based and follow the column list in createQuery; reordering one
      // side without the other stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: StickersBean) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.small)
        statement.bindText(3, entity.big)
        statement.bindLong(4, entity.viewNum.toLong())
        statement.bindLong(5, entity.pay.toLong())
        statement.bindLong(6, entity.style.toLong())
        // isDomestic is stored as an integer: true becomes 1 and false becomes 0.
        val _tmp: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        // type is the only nullable column written, so a null value is bound explicitly as SQL
        // NULL rather than as text.
        val _tmpType: String? = entity.type
        if (_tmpType == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpType)
        }
        statement.bindLong(9, entity.order.toLong())
      }
    }
    this.__deleteAdapterOfStickersBean = object : EntityDeleteOrUpdateAdapter<StickersBean>() {
      protected override fun createQuery(): String = "DELETE FROM `StickersBean` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: StickersBean) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  /**
   * Passes the whole list to the adapter, which binds and executes the insert once per bean; an
   * empty list writes nothing.
   */
  public override suspend fun insertAll(datas: List<StickersBean>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStickersBean.insert(_connection, datas)
  }

  /**
   * Returns the row id that SQLite assigns to the inserted or replacing row.
   */
  override suspend fun insert(data: StickersBean): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStickersBean.insertAndReturnId(_connection, data)
  }

  /**
   * Looks up a sticker by its type and both image values; only the first matching row is read, and
   * null is returned when no row matches.
   */
  override suspend fun findByTypeSmallBig(
    type: String?,
    smallUrl: String,
    bigUrl: String,
  ): StickersBean? {
    val _sql: String = "SELECT * FROM StickersBean WHERE type = ? AND small = ? AND big = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A null type is bound as SQL NULL, and the two image values are bound as text.
        if (type == null) {
          _stmt.bindNull(1)
        } else {
          _stmt.bindText(1, type)
        }
        _stmt.bindText(2, smallUrl)
        _stmt.bindText(3, bigUrl)
        // Indexes are resolved by column name once, before stepping, so a missing column throws
        // instead of reading the wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
        val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
        val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
        val _columnIndexOfPay: Int = getColumnIndexOrThrow(_stmt, "pay")
        val _columnIndexOfStyle: Int = getColumnIndexOrThrow(_stmt, "style")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _result: StickersBean?
        if (_stmt.step()) {
          val _tmpId: Int
          // toInt keeps only the low 32 bits of the stored 64-bit value, so a stored 4294967301
          // reads back as 5.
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
          val _tmpIsDomestic: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
          // Any nonzero value counts as true, so a stored 2 also reads back as true.
          _tmpIsDomestic = _tmp != 0
          val _tmpType_1: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType_1 = null
          } else {
            _tmpType_1 = _stmt.getText(_columnIndexOfType)
          }
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          _result = StickersBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpPay,_tmpStyle,_tmpIsDomestic,_tmpType_1,_tmpOrder)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The adapter reports how many rows it removed, so the result is 0 when no row has this id.
   */
  public override suspend fun delete(sticker: StickersBean): Int = performSuspending(__db, false, true) { _connection ->
    var _result: Int = 0
    _result += __deleteAdapterOfStickersBean.handle(_connection, sticker)
    _result
  }

  /**
   * MIN is an aggregate, so the query yields one row even when nothing matches; that row then
   * holds NULL, which is returned here as null.
   */
  override suspend fun minIdByType(type: String?): Int? {
    val _sql: String = "SELECT MIN(id) FROM StickersBean WHERE type = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (type == null) {
          _stmt.bindNull(1)
        } else {
          _stmt.bindText(1, type)
        }
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a paging source instead of suspending; the query runs later, one page at a time, as
   * the pager loads.
   */
  public override fun getPagingSource(isDomestic: Boolean, type: String): PagingSource<Int,
      StickersBean> {
    val _sql: String = "SELECT * FROM StickersBean WHERE isDomestic = ? AND type = ? ORDER BY `order` ASC"
    // The binding is kept as a function rather than applied now, because each page prepares a new
    // statement that must be bound again with the same isDomestic and type.
    val _statement: RoomRawQuery = RoomRawQuery(_sql, fun(_stmt: SQLiteStatement) {
      val _tmp: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(1, _tmp.toLong())
      _stmt.bindText(2, type)
    })
    // The table name tells the source which table to watch; a write to StickersBean invalidates
    // it, and the pager then reloads.
    return object : LimitOffsetPagingSource<StickersBean>(_statement, __db, "StickersBean") {
      // Receives the page query with LIMIT and OFFSET already added; for example, LIMIT 20 OFFSET
      // 40 returns the 41st to 60th rows sorted by `order`.
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<StickersBean> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // Binds isDomestic and type through the stored function before any step runs.
        limitOffsetQuery.getBindingFunction().invoke(_stmt)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
          val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
          val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
          val _columnIndexOfPay: Int = getColumnIndexOrThrow(_stmt, "pay")
          val _columnIndexOfStyle: Int = getColumnIndexOrThrow(_stmt, "style")
          val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
          val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
          val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
          val _result: MutableList<StickersBean> = mutableListOf()
          // Reads every row of the page; an empty page gives an empty list.
          while (_stmt.step()) {
            val _item: StickersBean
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
            val _tmpIsDomestic: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
            _tmpIsDomestic = _tmp_1 != 0
            val _tmpType: String?
            if (_stmt.isNull(_columnIndexOfType)) {
              _tmpType = null
            } else {
              _tmpType = _stmt.getText(_columnIndexOfType)
            }
            val _tmpOrder: Int
            _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
            _item = StickersBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpPay,_tmpStyle,_tmpIsDomestic,_tmpType,_tmpOrder)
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
   * There is no ORDER BY, so the query fixes no order for the returned list.
   */
  public override suspend fun getAllStickers(): List<StickersBean> {
    val _sql: String = "SELECT * FROM StickersBean"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
        val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
        val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
        val _columnIndexOfPay: Int = getColumnIndexOrThrow(_stmt, "pay")
        val _columnIndexOfStyle: Int = getColumnIndexOrThrow(_stmt, "style")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _result: MutableList<StickersBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: StickersBean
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
          val _tmpIsDomestic: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
          _tmpIsDomestic = _tmp != 0
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          _item = StickersBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpPay,_tmpStyle,_tmpIsDomestic,_tmpType,_tmpOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun existsDomestic(isDomestic: Boolean): Boolean {
    // EXISTS returns exactly one row holding 0 or 1, and LIMIT 1 lets the inner scan stop at the
    // first match.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM StickersBean WHERE  isDomestic = ? LIMIT 1)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(1, _tmp.toLong())
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(0).toInt()
          _result = _tmp_1 != 0
        } else {
          // Used if no row comes back, in which case the result is reported as false.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same check as existsDomestic, narrowed to a single type.
   */
  override suspend fun existsByTypeAndDomestic(type: String, isDomestic: Boolean): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM StickersBean WHERE type = ? AND isDomestic = ? LIMIT 1)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, type)
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(2, _tmp.toLong())
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(0).toInt()
          _result = _tmp_1 != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns matching stickers sorted ascending by their order field; rows with equal order values
   * come back in no defined order.
   */
  override suspend fun getByTypeAndDomestic(type: String?, isDomestic: Boolean):
      List<StickersBean> {
    val _sql: String = "SELECT * FROM StickersBean WHERE type = ? AND isDomestic = ? ORDER BY `order` ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (type == null) {
          _stmt.bindNull(1)
        } else {
          _stmt.bindText(1, type)
        }
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(2, _tmp.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
        val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
        val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
        val _columnIndexOfPay: Int = getColumnIndexOrThrow(_stmt, "pay")
        val _columnIndexOfStyle: Int = getColumnIndexOrThrow(_stmt, "style")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _result: MutableList<StickersBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: StickersBean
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
          val _tmpIsDomestic: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
          _tmpIsDomestic = _tmp_1 != 0
          val _tmpType_1: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType_1 = null
          } else {
            _tmpType_1 = _stmt.getText(_columnIndexOfType)
          }
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          _item = StickersBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpPay,_tmpStyle,_tmpIsDomestic,_tmpType_1,_tmpOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row with this isDomestic flag and type; the number of rows removed is not
   * returned.
   */
  public override suspend fun deleteByDomesticAndType(isDomestic: Boolean, type: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM StickersBean WHERE isDomestic= ? AND type = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, type)
      // A DELETE produces no rows, so one step runs it to completion; use closes the statement
      // even if the step throws.
      _stmt.step()
    }
  }

  /**
   * Empties the whole table in one statement without reporting how many rows were removed.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM StickersBean"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every column maps directly to an integer or text value with no type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
