/*
 * Stores and reads MaskBean rows through Room, covering a bulk replace-insert, full and filtered
 * reads and two kinds of delete. Every method runs on a connection from the shared RoomDatabase
 * via performSuspending: writes in a read-write transaction and reads on a read-only connection.
 * The filters are isDomestic on its own or combined with the text column className. Booleans are
 * stored as 1 or 0 and read back as true for any nonzero value, and each read maps rows to
 * MaskBean by looking up columns by name.
 */
package com.ralbenex.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.ralbenex.database.bean.MaskBean
import kotlin.reflect.KClass
import unnamed.MaskDao

@Suppress("ktlint", "KotlinRedundantDiagnosticSuppress")
public class MaskDao_Impl(
  __db: RoomDatabase,
) : MaskDao {
  /**
   * The database that provides the connection for every query and write in this class.
   */
  private val __db: RoomDatabase

  /**
   * Insert helper created once in init and reused by insertAll for every element.
   */
  private val __insertAdapterOfMaskBean: EntityInsertAdapter<MaskBean>
  init {
    this.__db = __db
    this.__insertAdapterOfMaskBean = object : EntityInsertAdapter<MaskBean>() {
      // The order column is written with backticks because ORDER is an SQL keyword; OR REPLACE
      // makes a row that breaks a uniqueness constraint replace the stored one.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `MaskBean` (`id`,`small`,`big`,`viewNum`,`isVip`,`className`,`isDomestic`,`order`) VALUES (?,?,?,?,?,?,?,?)"

      // Positions 1 to 8 must match the column list in the insert SQL, with isVip at 5, className
      // at 6 and order at 8.
      protected override fun bind(statement: SQLiteStatement, entity: MaskBean) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.small)
        statement.bindText(3, entity.big)
        statement.bindLong(4, entity.viewNum.toLong())
        // isVip is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.isVip) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        // className is stored as text and is the key used by the class-based delete and query
        // below.
        statement.bindText(6, entity.className)
        val _tmp_1: Int = if (entity.isDomestic) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        statement.bindLong(8, entity.order.toLong())
      }
    }
  }

  /**
   * Writes the whole list in one transaction; an exception on any element propagates and the batch
   * is not committed, and an empty list writes nothing.
   */
  public override suspend fun insertAll(list: List<MaskBean>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfMaskBean.insert(_connection, list)
  }

  /**
   * Reads every MaskBean row with no filter; an empty table gives an empty list.
   */
  public override suspend fun getAll(): List<MaskBean> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM MaskBean"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
      val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
      val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
      val _columnIndexOfIsVip: Int = getColumnIndexOrThrow(_stmt, "isVip")
      val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
      val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
      val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
      val _result: MutableList<MaskBean> = mutableListOf()
      // Each step advances one row until it returns false, and each row becomes one MaskBean.
      while (_stmt.step()) {
        val _item: MaskBean
        val _tmpId: Int
        // Integer columns are narrowed from Long to Int, keeping only the low 32 bits of
        // out-of-range values.
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpSmall: String
        _tmpSmall = _stmt.getText(_columnIndexOfSmall)
        val _tmpBig: String
        _tmpBig = _stmt.getText(_columnIndexOfBig)
        val _tmpViewNum: Int
        _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
        val _tmpIsVip: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsVip).toInt()
        // Any nonzero stored value is read as true, so 1 and 5 both give true.
        _tmpIsVip = _tmp != 0
        val _tmpClassName: String
        _tmpClassName = _stmt.getText(_columnIndexOfClassName)
        val _tmpIsDomestic: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
        _tmpIsDomestic = _tmp_1 != 0
        val _tmpOrder: Int
        _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
        // Constructor arguments follow the MaskBean parameter order, which here matches the column
        // order used for inserts.
        _item = MaskBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpIsVip,_tmpClassName,_tmpIsDomestic,_tmpOrder)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Clears the whole table in a write transaction with a single step.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM MaskBean"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Deletes rows matching both the exact className text and the isDomestic flag; other classes and
   * the other flag value stay.
   */
  public override suspend fun deleteByClassAndDomestic(className: String, isDomestic: Boolean):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM MaskBean WHERE className = ? AND isDomestic = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // className fills the first placeholder because it comes first in the WHERE clause.
      _stmt.bindText(_argIndex, className)
      _argIndex = 2
      val _tmp: Int = if (isDomestic) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      // One step executes the DELETE; nothing is returned.
      _stmt.step()
    }
  }

  /**
   * Returns rows for one isDomestic value, across every className.
   */
  public override suspend fun getByDomestic(isDomestic: Boolean): List<MaskBean> = performSuspending(__db,
      true, false) { _connection ->
    val _sql: String = "SELECT * FROM MaskBean WHERE isDomestic = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isDomestic) 1 else 0
      // true binds as 1 and false as 0, matching how insertAll stored the flag.
      _stmt.bindLong(_argIndex, _tmp.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
      val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
      val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
      val _columnIndexOfIsVip: Int = getColumnIndexOrThrow(_stmt, "isVip")
      val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
      val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
      val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
      val _result: MutableList<MaskBean> = mutableListOf()
      while (_stmt.step()) {
        val _item: MaskBean
        val _tmpId: Int
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpSmall: String
        _tmpSmall = _stmt.getText(_columnIndexOfSmall)
        val _tmpBig: String
        _tmpBig = _stmt.getText(_columnIndexOfBig)
        val _tmpViewNum: Int
        _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
        val _tmpIsVip: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfIsVip).toInt()
        _tmpIsVip = _tmp_1 != 0
        val _tmpClassName: String
        _tmpClassName = _stmt.getText(_columnIndexOfClassName)
        val _tmpIsDomestic: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
        _tmpIsDomestic = _tmp_2 != 0
        val _tmpOrder: Int
        _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
        _item = MaskBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpIsVip,_tmpClassName,_tmpIsDomestic,_tmpOrder)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Returns rows matching both the flag and the exact className; the parameter order here is
   * flipped relative to deleteByClassAndDomestic.
   */
  public override suspend fun getByDomesticAndClass(isDomestic: Boolean, className: String):
      List<MaskBean> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM MaskBean WHERE isDomestic = ? AND className = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      val _tmp: Int = if (isDomestic) 1 else 0
      // The flag binds to position 1 and className to position 2, following the placeholder order
      // in this SQL rather than the parameter names.
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, className)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfSmall: Int = getColumnIndexOrThrow(_stmt, "small")
      val _columnIndexOfBig: Int = getColumnIndexOrThrow(_stmt, "big")
      val _columnIndexOfViewNum: Int = getColumnIndexOrThrow(_stmt, "viewNum")
      val _columnIndexOfIsVip: Int = getColumnIndexOrThrow(_stmt, "isVip")
      val _columnIndexOfClassName: Int = getColumnIndexOrThrow(_stmt, "className")
      val _columnIndexOfIsDomestic: Int = getColumnIndexOrThrow(_stmt, "isDomestic")
      val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
      val _result: MutableList<MaskBean> = mutableListOf()
      while (_stmt.step()) {
        val _item: MaskBean
        val _tmpId: Int
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        val _tmpSmall: String
        _tmpSmall = _stmt.getText(_columnIndexOfSmall)
        val _tmpBig: String
        _tmpBig = _stmt.getText(_columnIndexOfBig)
        val _tmpViewNum: Int
        _tmpViewNum = _stmt.getLong(_columnIndexOfViewNum).toInt()
        val _tmpIsVip: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfIsVip).toInt()
        _tmpIsVip = _tmp_1 != 0
        val _tmpClassName: String
        _tmpClassName = _stmt.getText(_columnIndexOfClassName)
        val _tmpIsDomestic: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfIsDomestic).toInt()
        _tmpIsDomestic = _tmp_2 != 0
        val _tmpOrder: Int
        _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
        _item = MaskBean(_tmpId,_tmpSmall,_tmpBig,_tmpViewNum,_tmpIsVip,_tmpClassName,_tmpIsDomestic,_tmpOrder)
        _result.add(_item)
      }
      _result
    }
  }

  public companion object {
    /**
     * All columns are Int, String or Boolean, so no type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
