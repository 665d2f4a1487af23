/*
 * Stores and reads GetBackgroundIdBean rows filtered by the isDomestic flag. domesticQuery builds
 * the one filtered SELECT that both getIds and getPagingSource run. getIds reads every match in a
 * single read-only call, while getPagingSource defers reading to the paging source. Writes run in
 * a transaction.
 */
package com.ralbenex.database.dao

import androidx.paging.PagingSource
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.util.performSuspending
import kotlin.reflect.KClass
import com.ralbenex.database.bean.GetBackgroundIdBean
import unnamed.BackgroundIdDao

/**
 * Implements BackgroundIdDao over the GetBackgroundIdBean table. The insert adapter and the row
 * reader are the classes BackgroundIdDao_Impl$1 and BackgroundIdDao_Impl$getPagingSource$1.
 */
public class BackgroundIdDao_Impl(
  private val __db: RoomDatabase,
) : BackgroundIdDao {
  private val __insertAdapterOfGetBackgroundIdBean = `BackgroundIdDao_Impl$1`()

  public override suspend fun insertIds(list: List<GetBackgroundIdBean>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGetBackgroundIdBean.insert(_connection, list)
  }

  @Suppress("UNCHECKED_CAST")
  public override suspend fun getIds(isDomestic: Boolean): List<GetBackgroundIdBean> =
      performSuspending(__db, true, false) { _connection ->
    `BackgroundIdDao_Impl$getPagingSource$1`.readRows(domesticQuery(isDomestic), _connection)
        as List<GetBackgroundIdBean>
  }

  public override suspend fun deleteByDomestic(isDomestic: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM GetBackgroundIdBean WHERE isDomestic = ?").use { _stmt ->
      _stmt.bindLong(1, if (isDomestic) 1L else 0L)
      _stmt.step()
    }
  }

  @Suppress("UNCHECKED_CAST")
  public override fun getPagingSource(isDomestic: Boolean): PagingSource<Int, GetBackgroundIdBean> =
      `BackgroundIdDao_Impl$getPagingSource$1`(domesticQuery(isDomestic), this, __db,
          arrayOf("GetBackgroundIdBean")) as PagingSource<Int, GetBackgroundIdBean>

  /**
   * A fresh query is built on each call, with the flag bound as 1 or 0.
   */
  private fun domesticQuery(isDomestic: Boolean): RoomRawQuery =
      RoomRawQuery("SELECT * FROM GetBackgroundIdBean WHERE isDomestic = ?") {
        it.bindLong(1, if (isDomestic) 1L else 0L)
      }

  public companion object {
    /**
     * Empty because no column needs a type converter that the database builder must provide.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    @JvmStatic
    public fun getRoomDatabase(dao: BackgroundIdDao_Impl): RoomDatabase = dao.__db
  }
}
