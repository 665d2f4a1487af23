/*
 * Room access to stored background id rows, kept apart by the domestic flag.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.GetBackgroundIdBean

@Dao
interface BackgroundIdDao {
    /**
     * REPLACE lets a refetched list overwrite rows with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertIds(list: List<GetBackgroundIdBean>)

    @Query("SELECT * FROM GetBackgroundIdBean WHERE isDomestic = :isDomestic")
    suspend fun getIds(isDomestic: Boolean): List<GetBackgroundIdBean>

    @Query("DELETE FROM GetBackgroundIdBean WHERE isDomestic = :isDomestic")
    suspend fun deleteByDomestic(isDomestic: Boolean)

    /**
     * Neither query orders its rows, so their order is whatever SQLite returns.
     */
    @Query("SELECT * FROM GetBackgroundIdBean WHERE isDomestic = :isDomestic")
    fun getPagingSource(isDomestic: Boolean): PagingSource<Int, GetBackgroundIdBean>
}
