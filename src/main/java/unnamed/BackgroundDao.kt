/*
 * Room access to stored backgrounds, grouped by category type and a domestic flag. The paging
 * source feeds the category lists in their stored order.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.BackgroundBean

@Dao
interface BackgroundDao {
    /**
     * REPLACE overwrites any row whose primary key is already stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(list: List<BackgroundBean>)

    @Query("DELETE FROM BackgroundBean WHERE isDomestic = :isDomestic AND type = :type")
    suspend fun deleteByTypeAndDomestic(isDomestic: Boolean, type: String)

    /**
     * `order` is backquoted because ORDER is an SQL keyword; BackgroundUtils.prepare fills it with
     * list positions.
     */
    @Query("SELECT * FROM BackgroundBean WHERE isDomestic = :isDomestic AND type = :type ORDER BY `order` ASC")
    fun getPagingSource(isDomestic: Boolean, type: String): PagingSource<Int, BackgroundBean>

    @Query("SELECT * FROM BackgroundBean WHERE type = :type AND small = :smallUrl AND big = :bigUrl")
    suspend fun findBackground(type: String?, smallUrl: String, bigUrl: String): BackgroundBean?

    @Query("SELECT MIN(id) FROM BackgroundBean WHERE type = :type")
    suspend fun getMinIdByType(type: String?): Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bean: BackgroundBean): Long
}
