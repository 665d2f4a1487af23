package com.ralbenex.database.dao

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.ralbenex.database.bean.PuzzleTextureBean
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import unnamed.PuzzleTextureDao

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PuzzleTextureDao_Impl(
  __db: RoomDatabase,
) : PuzzleTextureDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  private val __insertAdapterOfPuzzleTextureBean: EntityInsertAdapter<PuzzleTextureBean> = object
      : EntityInsertAdapter<PuzzleTextureBean>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `PuzzleTextureBean` (`id`,`small`,`big`,`viewNum`,`vip`,`isDomestic`,`className`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PuzzleTextureBean) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.small)
      statement.bindText(3, entity.big)
      statement.bindLong(4, entity.viewNum.toLong())
      statement.bindLong(5, entity.vip.toLong())
      val _tmp: Int = if (entity.isDomestic) 1 else 0
      statement.bindLong(6, _tmp.toLong())
      statement.bindText(7, entity.className)
    }
  }

  private val __deleteAdapterOfPuzzleTextureBean: EntityDeleteOrUpdateAdapter<PuzzleTextureBean> =
      object : EntityDeleteOrUpdateAdapter<PuzzleTextureBean>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `PuzzleTextureBean` SET `id` = ?,`small` = ?,`big` = ?,`viewNum` = ?,`vip` = ?,`isDomestic` = ?,`className` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: PuzzleTextureBean) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.small)
      statement.bindText(3, entity.big)
      statement.bindLong(4, entity.viewNum.toLong())
      statement.bindLong(5, entity.vip.toLong())
      val _tmp: Int = if (entity.isDomestic) 1 else 0
      statement.bindLong(6, _tmp.toLong())
      statement.bindText(7, entity.className)
      statement.bindLong(8, entity.id.toLong())
    }
  }

  public override suspend fun insert(list: List<PuzzleTextureBean>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPuzzleTextureBean.insert(_connection, list)
  }

  public override fun update(bean: PuzzleTextureBean): Unit = performBlocking(__db, false, true) {
      _connection ->
    __deleteAdapterOfPuzzleTextureBean.handle(_connection, bean)
  }

  public override suspend fun getAll(): List<PuzzleTextureBean> {
    val _sql: String = "SELECT * FROM PuzzleTextureBean"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
        val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
        val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
        val _columnIndexOfVip: Int = getColumnIndexOrThrow(_stmt, "vip")
        val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
        val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
        val _result: MutableList<PuzzleTextureBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: PuzzleTextureBean
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpSmall: String
          _tmpSmall = _stmt.getText(_columnIndexOfSmall)
          val _tmpBig: String
          _tmpBig = _stmt.getText(_columnIndexOfBig)
          val _tmpViewNum: Int
          _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
          val _tmpVip: Int
          _tmpVip = _stmt.getLong(_columnIndexOfVip).toInt()
          val _tmpIsDomestic: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
          _tmpIsDomestic = _tmp != 0
          val _tmpClassName: String
          _tmpClassName = _stmt.getText(_columnIndexOfClassName)
          _item =
              PuzzleTextureBean(_tmpId, _tmpSmall, _tmpBig, _tmpViewNum, _tmpVip, _tmpIsDomestic, _tmpClassName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM PuzzleTextureBean"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getPagingSourceByDomestic(domestic: Boolean): PagingSource<Int,
      PuzzleTextureBean> {
    val _rawStatement: RoomRawQuery =
        RoomRawQuery("SELECT * FROM PuzzleTextureBean WHERE isDomestic = ?") {
          val _argIndex: Int = 1
          val _tmp: Int = if (domestic) 1 else 0
          it.bindLong(_argIndex, _tmp.toLong())
        }
    return object : LimitOffsetPagingSource<PuzzleTextureBean>(_rawStatement, __db,
        "PuzzleTextureBean") {
      protected override suspend fun convertRows(query: RoomRawQuery, itemCount: Int):
          List<PuzzleTextureBean> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(query.sql)
        query.getBindingFunction().invoke(_stmt)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
          val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
          val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
          val _columnIndexOfVip: Int = getColumnIndexOrThrow(_stmt, "vip")
          val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
          val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
          val _result: MutableList<PuzzleTextureBean> = mutableListOf()
          while (_stmt.step()) {
            val _item: PuzzleTextureBean
            val _tmpId: Int
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpSmall: String
            _tmpSmall = _stmt.getText(_columnIndexOfSmall)
            val _tmpBig: String
            _tmpBig = _stmt.getText(_columnIndexOfBig)
            val _tmpViewNum: Int
            _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
            val _tmpVip: Int
            _tmpVip = _stmt.getLong(_columnIndexOfVip).toInt()
            val _tmpIsDomestic: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
            _tmpIsDomestic = _tmp_1 != 0
            val _tmpClassName: String
            _tmpClassName = _stmt.getText(_columnIndexOfClassName)
            _item =
                PuzzleTextureBean(_tmpId, _tmpSmall, _tmpBig, _tmpViewNum, _tmpVip, _tmpIsDomestic,
                _tmpClassName)
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  public override suspend fun deleteByClassNameAndDomestic(className: String, domestic: Boolean) {
    val _sql: String = "DELETE FROM PuzzleTextureBean WHERE className = ? AND isDomestic = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, className)
        _argIndex = 2
        val _tmp: Int = if (domestic) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getPagingSourceByDomesticAndClassName(domestic: Boolean, className: String):
      PagingSource<Int, PuzzleTextureBean> {
    val _rawStatement: RoomRawQuery =
        RoomRawQuery("SELECT * FROM PuzzleTextureBean WHERE isDomestic = ? AND className = ?") {
          var _argIndex: Int = 1
          val _tmp: Int = if (domestic) 1 else 0
          it.bindLong(_argIndex, _tmp.toLong())
          _argIndex = 2
          it.bindText(_argIndex, className)
        }
    return object : LimitOffsetPagingSource<PuzzleTextureBean>(_rawStatement, __db,
        "PuzzleTextureBean") {
      protected override suspend fun convertRows(query: RoomRawQuery, itemCount: Int):
          List<PuzzleTextureBean> = performSuspending(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(query.sql)
        query.getBindingFunction().invoke(_stmt)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
          val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
          val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
          val _columnIndexOfVip: Int = getColumnIndexOrThrow(_stmt, "vip")
          val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
          val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
          val _result: MutableList<PuzzleTextureBean> = mutableListOf()
          while (_stmt.step()) {
            val _item: PuzzleTextureBean
            val _tmpId: Int
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpSmall: String
            _tmpSmall = _stmt.getText(_columnIndexOfSmall)
            val _tmpBig: String
            _tmpBig = _stmt.getText(_columnIndexOfBig)
            val _tmpViewNum: Int
            _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
            val _tmpVip: Int
            _tmpVip = _stmt.getLong(_columnIndexOfVip).toInt()
            val _tmpIsDomestic: Boolean
            val _tmp_1: Int
            _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
            _tmpIsDomestic = _tmp_1 != 0
            val _tmpClassName: String
            _tmpClassName = _stmt.getText(_columnIndexOfClassName)
            _item =
                PuzzleTextureBean(_tmpId, _tmpSmall, _tmpBig, _tmpViewNum, _tmpVip, _tmpIsDomestic,
                _tmpClassName)
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }
    }
  }

  public override suspend fun deleteById(id: Int) {
    val _sql: String = "DELETE FROM PuzzleTextureBean WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
