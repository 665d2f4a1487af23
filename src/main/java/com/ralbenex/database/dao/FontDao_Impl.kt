/*
 * Stores and reads font records and per-name update markers in a Room database, implementing
 * FontDao over two tables, FontBean and UpdateInfo. Writes go through insert adapters built once
 * in init, each issuing INSERT OR REPLACE, or through prepared DELETE statements, and every write
 * runs inside a transaction via performSuspending. Font reads filter by region, fontLanguage and
 * type, either as a Flow that re-queries when the FontBean table changes or as a
 * LimitOffsetPagingSource that loads pages of that same query. Each statement prepared here is
 * closed in a finally block once its rows are read or its step is run.
 */
package com.ralbenex.database.dao

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.ralbenex.database.bean.FontBean
import com.ralbenex.database.bean.UpdateInfo

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

import unnamed.FontDao

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FontDao_Impl(
  __db: RoomDatabase,
) : FontDao {
  /**
   * The single database every method runs against; the insert adapters and the paging source use
   * it too.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertFonts call, so the SQL text and binding order
   * are fixed for the life of this object.
   */
  private val __fontBeanInsertAdapter: EntityInsertAdapter<FontBean>

  private val __updateInfoInsertAdapter: EntityInsertAdapter<UpdateInfo>
  init {
    this.__db = __db
    this.__fontBeanInsertAdapter = object : EntityInsertAdapter<FontBean>() {
      // OR REPLACE makes a row whose key clashes with an existing one replace it instead of
      // failing, so inserting an already stored list again refreshes those rows.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `FontBean` (`id`,`name`,`type`,`coverUrl`,`fontUrl`,`viewNum`,`likeNum`,`region`,`fontLanguage`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Indices are 1-based and must follow the column list in the INSERT, from id at 1 to
      // fontLanguage at 9; Int fields are widened to Long for bindLong.
      protected override fun bind(statement: SQLiteStatement, entity: FontBean) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.type)
        statement.bindText(4, entity.coverUrl)
        statement.bindText(5, entity.fontUrl)
        statement.bindLong(6, entity.viewNum.toLong())
        statement.bindLong(7, entity.likeNum.toLong())
        statement.bindText(8, entity.region)
        statement.bindText(9, entity.fontLanguage)
      }
    }
    this.__updateInfoInsertAdapter = object : EntityInsertAdapter<UpdateInfo>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `UpdateInfo` (`name`,`signature`,`updateTime`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UpdateInfo) {
        statement.bindText(1, entity.name)
        // signature is the only nullable field, so it is bound as SQL NULL when absent, while name
        // and updateTime are always bound as text.
        val _tmpSignature: String? = entity.signature
        if (_tmpSignature == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSignature)
        }
        statement.bindText(3, entity.updateTime)
      }
    }
  }

  /**
   * The whole list is inserted in one write transaction (read-only false, transaction true), so if
   * one row fails none are kept; an empty list writes nothing.
   */
  public override suspend fun insertFonts(list: List<FontBean>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __fontBeanInsertAdapter.insert(_connection, list)
  }

  public override fun observeFonts(
    region: String,
    fontLanguage: String,
    type: String,
  ): Flow<FontBean> {
    val _sql: String = "SELECT * FROM FontBean WHERE region = ? AND fontLanguage = ? AND type = ?"
    // createFlow runs this block again whenever the FontBean table changes and emits the new
    // result; the query is read-only.
    return createFlow(__db, false, arrayOf("FontBean")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, region)
        _argIndex = 2
        _stmt.bindText(_argIndex, fontLanguage)
        _argIndex = 3
        _stmt.bindText(_argIndex, type)
        // Positions are looked up by column name, so the mapping holds whatever order SELECT *
        // returns; a missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
        val _columnIndexOfFontUrl: Int = getColumnIndexOrThrow(_stmt, "fontUrl")
        val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
        val _columnIndexOfLikeNum: Int = getColumnIndexOrThrow(_stmt, "likeNum")
        val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
        val _columnIndexOfFontLanguage: Int = getColumnIndexOrThrow(_stmt, "fontLanguage")
        val _result: FontBean
        // Only the first matching row is read, and any further rows are ignored.
        if (_stmt.step()) {
          _result = FontBean(
            id = _stmt.getLong(_columnIndexOfId).toInt(),
            name = _stmt.getText(_columnIndexOfName),
            type = _stmt.getText(_columnIndexOfType),
            coverUrl = _stmt.getText(_columnIndexOfCoverUrl),
            fontUrl = _stmt.getText(_columnIndexOfFontUrl),
            viewNum = _stmt.getLong(_columnIndexOfViewNum).toInt(),
            likeNum = _stmt.getLong(_columnIndexOfLikeNum).toInt(),
            region = _stmt.getText(_columnIndexOfRegion),
            fontLanguage = _stmt.getText(_columnIndexOfFontLanguage),
          )
        } else {
          // With no matching row the block throws IllegalStateException, which ends the Flow with
          // that error instead of emitting a value.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'com.ralbenex.database.bean.FontBean'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getUpdateInfo(name: String, signature: String?): UpdateInfo? {
    val _sql: String =
        "SELECT * FROM UpdateInfo WHERE name = ? AND signature = ?"
    // Read-only and without a transaction, since a single SELECT needs neither.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        if (signature == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, signature)
        }
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSignature: Int = getColumnIndexOrThrow(_stmt, "signature")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "updateTime")
        val _result: UpdateInfo?
        if (_stmt.step()) {
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSignature: String?
          if (_stmt.isNull(_columnIndexOfSignature)) {
            _tmpSignature = null
          } else {
            _tmpSignature = _stmt.getText(_columnIndexOfSignature)
          }
          val _tmpUpdateTime: String
          _tmpUpdateTime = _stmt.getText(_columnIndexOfUpdateTime)
          _result = UpdateInfo(
            name = _tmpName,
            signature = _tmpSignature,
            updateTime = _tmpUpdateTime,
          )
        } else {
          // No matching row gives null rather than an error, unlike observeFonts.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertUpdateInfo(info: UpdateInfo): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateInfoInsertAdapter.insert(_connection, info)
  }

  /**
   * Runs the DELETE in a write transaction; if nothing matches, no row changes.
   */
  public override suspend fun deleteUpdateInfoByKey(name: String, signature: String?): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM UpdateInfo WHERE name = ? AND signature = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      if (signature == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, signature)
      }
      // One step executes the DELETE; the number of removed rows is not returned.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override fun getPagingSource(
    region: String,
    fontLanguage: String,
    type: String,
  ): PagingSource<Int, FontBean> {
    // The three filters are bound through onBindStatement, so the paging source can bind them
    // again for each page statement it prepares.
    val _rawQuery: RoomRawQuery = RoomRawQuery(
        sql = "SELECT * FROM FontBean WHERE region = ? AND fontLanguage = ? AND type = ?", onBindStatement = {
      var _argIndex: Int = 1
      it.bindText(_argIndex, region)
      _argIndex = 2
      it.bindText(_argIndex, fontLanguage)
      _argIndex = 3
      it.bindText(_argIndex, type)
    })
    // LimitOffsetPagingSource counts the rows and pages through them by limit and offset, and
    // invalidates itself when the FontBean table changes, after which the Paging library asks this
    // method for a new source.
    return object : LimitOffsetPagingSource<FontBean>(_rawQuery, __db, "FontBean") {
      // query is the page query the source derives from _rawQuery, so its sql and binding function
      // are used here rather than _rawQuery's own.
      protected override suspend fun convertRows(query: RoomRawQuery, itemCount: Int): List<FontBean> {
        return performSuspending(__db, true, false) { _connection ->
          val _stmt: SQLiteStatement = _connection.prepare(query.sql)
          query.getBindingFunction().invoke(_stmt)
          try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
            val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "coverUrl")
            val _columnIndexOfFontUrl: Int = getColumnIndexOrThrow(_stmt, "fontUrl")
            val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
            val _columnIndexOfLikeNum: Int = getColumnIndexOrThrow(_stmt, "likeNum")
            val _columnIndexOfRegion: Int = getColumnIndexOrThrow(_stmt, "region")
            val _columnIndexOfFontLanguage: Int = getColumnIndexOrThrow(_stmt, "fontLanguage")
            // A page with no rows returns this list empty.
            val _result: MutableList<FontBean> = mutableListOf()
            while (_stmt.step()) {
              val _item: FontBean
              val _tmpId: Int
              _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
              val _tmpName: String
              _tmpName = _stmt.getText(_columnIndexOfName)
              val _tmpType: String
              _tmpType = _stmt.getText(_columnIndexOfType)
              val _tmpCoverUrl: String
              _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl)
              val _tmpFontUrl: String
              _tmpFontUrl = _stmt.getText(_columnIndexOfFontUrl)
              val _tmpViewNum: Int
              _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
              val _tmpLikeNum: Int
              _tmpLikeNum = _stmt.getLong(_columnIndexOfLikeNum).toInt()
              val _tmpRegion: String
              _tmpRegion = _stmt.getText(_columnIndexOfRegion)
              val _tmpFontLanguage: String
              _tmpFontLanguage = _stmt.getText(_columnIndexOfFontLanguage)
              // Arguments are positional, so they must follow FontBean's constructor order: id,
              // name, type, coverUrl, fontUrl, viewNum, likeNum, region, fontLanguage.
              _item = FontBean(_tmpId,_tmpName,_tmpType,_tmpCoverUrl,_tmpFontUrl,_tmpViewNum,_tmpLikeNum,_tmpRegion,_tmpFontLanguage)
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
   * Removes every font for the region and language across all types in one write transaction.
   */
  public override suspend fun deleteFonts(region: String, fontLanguage: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM FontBean WHERE region = ? AND fontLanguage = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, region)
      _argIndex = 2
      _stmt.bindText(_argIndex, fontLanguage)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are listed because every column maps directly to text or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
