/*
 * Runs each BackgroundBean query through performSuspending. Writes use read-only false with a
 * transaction, and reads use read-only true without one. Booleans are bound and read as 1 or 0,
 * and every statement is closed by use. getPagingSource only builds the query and hands it, with
 * the table name, to the paging source class, which runs it later.
 */
package com.ralbenex.database.dao

import androidx.paging.PagingSource
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import kotlin.reflect.KClass
import com.ralbenex.database.bean.BackgroundBean
import unnamed.BackgroundDao

/**
 * Implements BackgroundDao over the BackgroundBean table. The insert adapter and the paging source
 * are the classes BackgroundDao_Impl$1 and BackgroundDao_Impl$getPagingSource$1 beside this file.
 */
public class BackgroundDao_Impl(
  private val __db: RoomDatabase,
) : BackgroundDao {
  private val __insertAdapterOfBackgroundBean = `BackgroundDao_Impl$1`()

  public override suspend fun insertAll(list: List<BackgroundBean>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfBackgroundBean.insert(_connection, list)
  }

  public override suspend fun deleteByTypeAndDomestic(isDomestic: Boolean, type: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM BackgroundBean WHERE isDomestic = ? AND type = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, if (isDomestic) 1L else 0L)
      _stmt.bindText(2, type)
      _stmt.step()
    }
  }

  public override fun getPagingSource(isDomestic: Boolean, type: String): PagingSource<Int, BackgroundBean> {
    // order is quoted because ORDER is an SQL keyword.
    val _sql: String = "SELECT * FROM BackgroundBean WHERE isDomestic = ? AND type = ? ORDER BY `order` ASC"
    // The binder runs each time the query is prepared, so the paging source can re-run it with the
    // same arguments.
    val _rawQuery = RoomRawQuery(_sql) {
      it.bindLong(1, if (isDomestic) 1L else 0L)
      it.bindText(2, type)
    }
    @Suppress("UNCHECKED_CAST")
    return `BackgroundDao_Impl$getPagingSource$1`(_rawQuery, this, __db, arrayOf("BackgroundBean"))
        as PagingSource<Int, BackgroundBean>
  }

  public override suspend fun findBackground(
    type: String?,
    smallUrl: String,
    bigUrl: String,
  ): BackgroundBean? {
    // The first matching row; a null type matches no row.
    val _sql: String = "SELECT * FROM BackgroundBean WHERE type = ? AND small = ? AND big = ?"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        if (type == null) {
          _stmt.bindNull(1)
        } else {
          _stmt.bindText(1, type)
        }
        _stmt.bindText(2, smallUrl)
        _stmt.bindText(3, bigUrl)
        // Columns are looked up by name once per call, and a missing column throws instead of
        // reading the wrong index.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
        val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
        val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
        val _columnIndexOfIsLock: Int = getColumnIndexOrThrow(_stmt, "isLock")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        // Only the first row is read. Any further matches are ignored.
        if (_stmt.step()) {
          // Integer columns come back as Long and are narrowed with toInt, while booleans are true
          // for any nonzero value.
          BackgroundBean(
            _stmt.getLong(_columnIndexOfId).toInt(),
            _stmt.getText(_columnIndexOfSmall),
            _stmt.getText(_columnIndexOfBig),
            _stmt.getLong(_columnIndexOfViewNum).toInt(),
            _stmt.getLong(_columnIndexOfIsLock) != 0L,
            _stmt.getLong(_columnIndexOfIsDomestic) != 0L,
            if (_stmt.isNull(_columnIndexOfType)) null else _stmt.getText(_columnIndexOfType),
            _stmt.getLong(_columnIndexOfOrder).toInt(),
          )
        } else {
          null
        }
      }
    }
  }

  public override suspend fun getMinIdByType(type: String?): Int? = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT MIN(id) FROM BackgroundBean WHERE type = ?"
    _connection.prepare(_sql).use { _stmt ->
      if (type == null) _stmt.bindNull(1) else _stmt.bindText(1, type)
      // MIN over no rows still yields one row holding NULL, so the null check turns an empty
      // match, including a null type, into null.
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0).toInt() else null
    }
  }

  public override suspend fun insert(bean: BackgroundBean): Long = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfBackgroundBean.insertAndReturnId(_connection, bean)
  }

  public companion object {
    /**
     * Empty because no column needs a type converter that the database builder must provide.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    @JvmStatic
    public fun getRoomDatabase(dao: BackgroundDao_Impl): RoomDatabase = dao.__db
  }
}
