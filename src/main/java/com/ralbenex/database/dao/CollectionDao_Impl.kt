/*
 * Implements CollectionDao over a RoomDatabase for the CollectionBean table, and adds single-row
 * lookups in BackgroundBean and StickersBean. Writes go through three adapters built once in init.
 * Each adapter binds a bean's columns into a fixed statement and runs inside a write transaction
 * via performSuspending. Reads prepare a statement, bind arguments by position, map each row into
 * a bean and close the statement in finally. Observed queries use createFlow on CollectionBean, so
 * collectors get a fresh result after that table changes, and paging goes through
 * LimitOffsetPagingSource.
 */
package com.ralbenex.database.dao

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.database.bean.collection.CollectionBean

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

import unnamed.CollectionDao
import unnamed.MapConverter

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
public class CollectionDao_Impl(
  __db: RoomDatabase,
) : CollectionDao {
  /**
   * The converter is built here rather than supplied by the database. That is why
   * getRequiredConverters returns an empty list.
   */
  private val __converter: MapConverter = MapConverter()

  /**
   * Database that every method runs against; it is passed to performSuspending, createFlow and the
   * paging source rather than opened here.
   */
  private val __db: RoomDatabase

  /**
   * Writes a whole bean with INSERT OR REPLACE; used only by insert.
   */
  private val __insertAdapterOfCollectionBean: EntityInsertAdapter<CollectionBean>

  /**
   * Deletes by the three columns collectionType, collectionKey and isDomestic; used only by
   * delete.
   */
  private val __deleteAdapterOfCollectionBean: EntityDeleteOrUpdateAdapter<CollectionBean>

  /**
   * Overwrites every column of the row matching the bean's three match columns; used only by
   * upsert.
   */
  private val __updateAdapterOfCollectionBean: EntityDeleteOrUpdateAdapter<CollectionBean>
  /**
   * The adapters keep only their SQL and bind logic and take a connection on each call, so one
   * instance serves every call for the life of this DAO.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCollectionBean = object : EntityInsertAdapter<CollectionBean>() {
      // OR REPLACE means a row that conflicts with the new one on a uniqueness constraint is
      // removed and the bean is written in its place, instead of the insert failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `CollectionBean` (`collectionType`,`collectionKey`,`isDomestic`,`collectionTime`,`collectionParameter`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CollectionBean) {
        // Bind positions 1 to 5 must follow the column order in the INSERT list above; swapping
        // two binds would silently store values in the wrong columns.
        statement.bindLong(1, entity.collectionType.toLong())
        statement.bindLong(2, entity.collectionKey.toLong())
        // Booleans are stored as 1 or 0, matching the isDomestic comparison every query in this
        // class binds the same way.
        val _tmp: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindLong(4, entity.collectionTime)
        // The map is turned into a string by __converter, and every read parses it back with
        // fromJson, so the two must round-trip.
        val _tmpJson: String = __converter.toJson(entity.collectionParameter)
        statement.bindText(5, _tmpJson)
      }
    }
    this.__deleteAdapterOfCollectionBean = object : EntityDeleteOrUpdateAdapter<CollectionBean>() {
      // Only the three key values are bound, so the bean's collectionTime and collectionParameter
      // play no part; a bean with type 2, key 7, isDomestic true deletes that row whatever its
      // time.
      protected override fun createQuery(): String = "DELETE FROM `CollectionBean` WHERE `collectionType` = ? AND `collectionKey` = ? AND `isDomestic` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CollectionBean) {
        statement.bindLong(1, entity.collectionType.toLong())
        statement.bindLong(2, entity.collectionKey.toLong())
        val _tmp: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
    this.__updateAdapterOfCollectionBean = object : EntityDeleteOrUpdateAdapter<CollectionBean>() {
      // OR ABORT makes a constraint violation fail this statement with an exception and undo its
      // changes, rather than replacing or skipping rows.
      protected override fun createQuery(): String = "UPDATE OR ABORT `CollectionBean` SET `collectionType` = ?,`collectionKey` = ?,`isDomestic` = ?,`collectionTime` = ?,`collectionParameter` = ? WHERE `collectionType` = ? AND `collectionKey` = ? AND `isDomestic` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CollectionBean) {
        statement.bindLong(1, entity.collectionType.toLong())
        statement.bindLong(2, entity.collectionKey.toLong())
        val _tmp: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindLong(4, entity.collectionTime)
        val _tmpJson: String = __converter.toJson(entity.collectionParameter)
        statement.bindText(5, _tmpJson)
        // Positions 6 to 8 fill the WHERE clause from the same bean, so the key columns are
        // matched and then rewritten with identical values; only time and parameter actually
        // change.
        statement.bindLong(6, entity.collectionType.toLong())
        statement.bindLong(7, entity.collectionKey.toLong())
        val _tmp_1: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
      }
    }
  }

  /**
   * Runs the update adapter for this bean in a writable transaction; the affected-row count
   * returned by handle is discarded.
   */
  public override suspend fun upsert(bean: CollectionBean): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfCollectionBean.handle(_connection, bean)
  }

  /**
   * Writable transaction with the insert adapter; its OR REPLACE clause decides what happens to a
   * conflicting row.
   */
  public override suspend fun insert(bean: CollectionBean): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCollectionBean.insert(_connection, bean)
  }

  /**
   * Removes at most the rows matching the bean's type, key and isDomestic; deleting a bean with no
   * matching row does nothing and raises no error.
   */
  public override suspend fun delete(bean: CollectionBean): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfCollectionBean.handle(_connection, bean)
  }

  /**
   * Emits every bean of one type and isDomestic value, newest collectionTime first, and emits
   * again whenever CollectionBean is invalidated.
   */
  public override fun observeCollections(type: Int, isDomestic: Boolean): Flow<List<CollectionBean>> {
    val _sql: String = "SELECT * FROM CollectionBean " +
        "WHERE collectionType = ?  AND isDomestic = ? ORDER BY collectionTime DESC"
    // createFlow reruns this whole block after each write to the listed table, so the statement is
    // prepared, bound and closed again on every emission.
    return createFlow(__db, false, arrayOf("CollectionBean")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, type.toLong())
        _argIndex = 2
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        // Column positions are looked up once before stepping, and the lookup throws if the SELECT
        // * result lacks a column the bean needs.
        val _columnIndexOfCollectionType: Int = getColumnIndexOrThrow(_stmt, "collectionType")
        val _columnIndexOfCollectionKey: Int = getColumnIndexOrThrow(_stmt, "collectionKey")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _columnIndexOfCollectionTime: Int = getColumnIndexOrThrow(_stmt, "collectionTime")
        val _columnIndexOfCollectionParameter: Int = getColumnIndexOrThrow(_stmt,
            "collectionParameter")
        val _result: MutableList<CollectionBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: CollectionBean
          val _tmpCollectionType: Int
          // getLong(...).toInt() keeps only the low 32 bits, so a stored 4294967297 reads back as
          // 1.
          _tmpCollectionType = _stmt.getLong(_columnIndexOfCollectionType).toInt()
          val _tmpCollectionKey: Int
          _tmpCollectionKey = _stmt.getLong(_columnIndexOfCollectionKey).toInt()
          val _tmpIsDomestic: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
          // Any nonzero value reads as true, not just 1.
          _tmpIsDomestic = _tmp_1 != 0
          val _tmpCollectionTime: Long
          _tmpCollectionTime = _stmt.getLong(_columnIndexOfCollectionTime)
          val _tmpCollectionParameter: Map<String, String>
          val _tmpJson: String
          _tmpJson = _stmt.getText(_columnIndexOfCollectionParameter)
          // Parses the stored text back into the map; the column is read as non-null text with no
          // isNull check.
          _tmpCollectionParameter = __converter.fromJson(_tmpJson)
          _item = CollectionBean(_tmpCollectionType, _tmpCollectionKey, _tmpIsDomestic,
              _tmpCollectionTime, _tmpCollectionParameter)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or fromJson throws
        // partway through.
        _stmt.close()
      }
    }
  }

  /**
   * Same filter and order as observeCollections, but rows are loaded a page at a time by
   * LimitOffsetPagingSource.
   */
  public override fun collectionPagingSource(type: Int, isDomestic: Boolean):
      PagingSource<Int, CollectionBean> {
    val _sql: String = """
        SELECT * FROM CollectionBean WHERE collectionType = ? AND isDomestic = ? ORDER BY collectionTime DESC
    """.trimIndent()
    // The binding lambda captures type and isDomestic, so every page query made by this source
    // reuses those two arguments.
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, type.toLong())
      _argIndex = 2
      val _tmp: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
    }
    // Passing "CollectionBean" lets the paging source notice writes to that table and invalidate
    // itself, after which Paging asks for a new source.
    return object : LimitOffsetPagingSource<CollectionBean>(_rawQuery, __db, "CollectionBean") {
      /**
       * Runs each page on a read-only connection without a transaction; itemCount is not used by
       * this mapping.
       */
      protected override suspend fun convertRows(_query: RoomRawQuery, itemCount: Int):
          List<CollectionBean> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_query.sql)
          // The statement is built from _query.sql, the query the paging source hands in, not from
          // _sql, so any paging clauses and bindings it adds take effect.
          _query.getBindingFunction().invoke(_stmt)
        try {
          val _columnIndexOfCollectionType: Int = getColumnIndexOrThrow(_stmt, "collectionType")
          val _columnIndexOfCollectionKey: Int = getColumnIndexOrThrow(_stmt, "collectionKey")
          val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
          val _columnIndexOfCollectionTime: Int = getColumnIndexOrThrow(_stmt, "collectionTime")
          val _columnIndexOfCollectionParameter: Int = getColumnIndexOrThrow(_stmt,
              "collectionParameter")
          val _result: MutableList<CollectionBean> = mutableListOf()
          while (_stmt.step()) {
            val _item: CollectionBean
            val _tmpCollectionType: Int
            _tmpCollectionType = _stmt.getLong(_columnIndexOfCollectionType).toInt()
            val _tmpCollectionKey: Int
            _tmpCollectionKey = _stmt.getLong(_columnIndexOfCollectionKey).toInt()
            val _tmpIsDomestic: Boolean
            val _tmp: Int
            _tmp = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
            _tmpIsDomestic = _tmp != 0
            val _tmpCollectionTime: Long
            _tmpCollectionTime = _stmt.getLong(_columnIndexOfCollectionTime)
            val _tmpCollectionParameter: Map<String, String>
            val _tmpJson: String
            _tmpJson = _stmt.getText(_columnIndexOfCollectionParameter)
            _tmpCollectionParameter = __converter.fromJson(_tmpJson)
            _item = CollectionBean(_tmpCollectionType, _tmpCollectionKey, _tmpIsDomestic,
                _tmpCollectionTime, _tmpCollectionParameter)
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
   * Returns the first BackgroundBean with this id and isDomestic value, or null when none matches;
   * read-only and outside a transaction.
   */
  public override suspend fun getBackground(isDomestic: Boolean, id: Int): BackgroundBean? {
    val _sql: String = """
        SELECT * FROM BackgroundBean WHERE id= ? AND isDomestic = ? LIMIT 1
    """.trimIndent()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _argIndex = 2
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
        val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
        val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
        val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "isLock")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        // "order" is an SQL keyword, but fetching it by name from the result columns needs no
        // quoting.
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _result: BackgroundBean?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSmall: String
          _tmpSmall = _stmt.getText(_columnIndexOfSmall)
          val _tmpBig: String
          _tmpBig = _stmt.getText(_columnIndexOfBig)
          val _tmpViewNum: Int
          _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
          val _tmpIsLock: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsLock).toInt()
          _tmpIsLock = _tmp_1 != 0
          val _tmpIsDomestic: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
          _tmpIsDomestic = _tmp_2 != 0
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          _result = BackgroundBean(
            id = _tmpId,
            small = _tmpSmall,
            big = _tmpBig,
            viewNum = _tmpViewNum,
            isLock = _tmpIsLock,
            isDomestic = _tmpIsDomestic,
            type = _tmpType,
            order = _tmpOrder,
          )
        } else {
          // No matching row yields null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same lookup as getBackground against StickersBean, which adds the pay and style columns.
   */
  public override suspend fun getSticker(isDomestic: Boolean, id: Int): StickersBean? {
    val _sql: String = "SELECT * FROM StickersBean WHERE id= ? AND isDomestic = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _argIndex = 2
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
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
          _result = StickersBean(
            id = _tmpId,
            small = _tmpSmall,
            big = _tmpBig,
            viewNum = _tmpViewNum,
            pay = _tmpPay,
            style = _tmpStyle,
            isDomestic = _tmpIsDomestic,
            type = _tmpType,
            order = _tmpOrder,
          )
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
   * Counts rows matching all three of type, key and isDomestic.
   */
  public override suspend fun countCollection(
    type: Int,
    key: Int,
    isDomestic: Boolean,
  ): Int {
    val _sql: String = """
        SELECT COUNT(*) FROM CollectionBean WHERE collectionType = ? AND collectionKey = ? AND isDomestic = ?
    """.trimIndent()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, type.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, key.toLong())
        _argIndex = 3
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _result: Int
        // COUNT(*) always yields one row, even for zero matches, so this branch is normally taken
        // and its value may be 0.
        if (_stmt.step()) {
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(0).toInt()
          _result = _tmp_1
        } else {
          // Fallback only; an empty result from COUNT(*) is not expected.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the collectionTime of the matching row each time CollectionBean changes, or null while
   * no row matches.
   */
  public override fun observeCollectionTime(
    type: Int,
    key: Int,
    isDomestic: Boolean,
  ): Flow<Long?> {
    val _sql: String = """
        SELECT collectionTime FROM CollectionBean WHERE collectionType = ? AND collectionKey = ? AND isDomestic = ? LIMIT 1
    """.trimIndent()
    return createFlow(__db, false, arrayOf("CollectionBean")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, type.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, key.toLong())
        _argIndex = 3
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _result: Long?
        if (_stmt.step()) {
          val _tmp_1: Long?
          if (_stmt.isNull(0)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(0)
          }
          _result = _tmp_1
        } else {
          // No matching row, for example after delete removes it, also emits null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits only the keys of one type and isDomestic value, newest collectionTime first, for example
   * [9, 4, 1] when key 9 was saved most recently.
   */
  public override fun observeCollectionKeys(type: Int, isDomestic: Boolean): Flow<List<Int>> {
    val _sql: String = "SELECT collectionKey FROM CollectionBean WHERE collectionType = ?  AND isDomestic " +
        "= ? ORDER BY collectionTime DESC"
    return createFlow(__db, false, arrayOf("CollectionBean")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, type.toLong())
        _argIndex = 2
        val _tmp: Int = if (isDomestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _result: MutableList<Int> = mutableListOf()
        while (_stmt.step()) {
          val _item: Int
          // Column 0 is the only selected column, collectionKey, so no name lookup is needed.
          _item = _stmt.getLong(0).toInt()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is empty because MapConverter is instantiated directly in this class.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> =
        emptyList()
  }
}
