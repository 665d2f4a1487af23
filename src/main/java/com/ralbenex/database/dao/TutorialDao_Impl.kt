/*
 * Reads and writes TutorialAllBean rows. The four paging queries filter by the isDomestic flag
 * together with a name, a search text or baseSign. Each query is wrapped in a RoomRawQuery and
 * passed with the shared TABLES array to its own paging source class, while getAll reads every row
 * in one read-only call. Writes run in a transaction.
 */
package com.ralbenex.database.dao

import androidx.paging.PagingSource
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.util.performSuspending
import kotlin.reflect.KClass
import com.ralbenex.database.bean.TutorialAllBean
import unnamed.TutorialDao

/**
 * Implements TutorialDao over the TutorialAllBean table. The insert adapter, the row reader and
 * the paging sources are the TutorialDao_Impl$... classes beside this file.
 */
public class TutorialDao_Impl(
  private val __db: RoomDatabase,
) : TutorialDao {
  private val __insertAdapterOfTutorialAllBean = `TutorialDao_Impl$1`()

  public override suspend fun getAll(): List<TutorialAllBean> = performSuspending(__db, true,
      false) { _connection ->
    `TutorialDao_Impl$getPagingSource$1`.queryRows(RoomRawQuery("SELECT * FROM TutorialAllBean"),
        _connection)
  }

  public override suspend fun insertAll(list: List<TutorialAllBean>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTutorialAllBean.insert(_connection, list)
  }

  /**
   * Removes every tutorial row, whatever its flag.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM TutorialAllBean").use { it.step() }
  }

  public override suspend fun deleteByLanguageAndName(language: String, name: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM TutorialAllBean WHERE language = ? AND name = ?").use { _stmt ->
      _stmt.bindText(1, language)
      _stmt.bindText(2, name)
      _stmt.step()
    }
  }

  public override fun getPagingSource(isDomestic: Boolean): PagingSource<Int, TutorialAllBean> =
      `TutorialDao_Impl$getPagingSource$1`(RoomRawQuery(
          "SELECT * FROM TutorialAllBean WHERE isDomestic = ? ORDER BY `order` ASC") {
        it.bindLong(1, if (isDomestic) 1L else 0L)
      }, this, __db, TABLES)

  public override fun getPagingSource(isDomestic: Boolean, query: String): PagingSource<Int, TutorialAllBean> =
      `TutorialDao_Impl$getPagingSource$2`(RoomRawQuery(
          "SELECT * FROM TutorialAllBean WHERE isDomestic = ? AND (name LIKE '%' || ? || '%' OR keyword LIKE '%' || ? || '%') ORDER BY `order` ASC") {
        it.bindLong(1, if (isDomestic) 1L else 0L)
        it.bindText(2, query)
        it.bindText(3, query)
      }, this, __db, TABLES)

  /**
   * This overload differs from the search one only in parameter order, and it has no ORDER BY.
   */
  public override fun getPagingSource(name: String, isDomestic: Boolean): PagingSource<Int, TutorialAllBean> =
      `TutorialDao_Impl$getPagingSource$3`(RoomRawQuery(
          "SELECT * FROM TutorialAllBean WHERE name = ? AND isDomestic = ?") {
        it.bindText(1, name)
        it.bindLong(2, if (isDomestic) 1L else 0L)
      }, this, __db, TABLES)

  public override fun getTutorialByBaseSign(baseSign: String, isDomestic: Boolean): PagingSource<Int, TutorialAllBean> =
      `TutorialDao_Impl$getTutorialByBaseSign$1`(RoomRawQuery(
          "SELECT * FROM TutorialAllBean WHERE baseSign = ? AND isDomestic = ? ORDER BY `order` ASC") {
        it.bindText(1, baseSign)
        it.bindLong(2, if (isDomestic) 1L else 0L)
      }, this, __db, TABLES)

  public companion object {
    /**
     * Empty because no column needs a type converter that the database builder must provide.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    // One array is shared by all the paging sources, naming the single table they read.
    private val TABLES: Array<String> = arrayOf("TutorialAllBean")

    @JvmStatic
    public fun getDatabase(dao: TutorialDao_Impl): RoomDatabase = dao.__db
  }
}
