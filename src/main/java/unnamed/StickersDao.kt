/*
 * Room access to the StickersBean table. Writes replace rows on conflict; reads filter by type and
 * the isDomestic flag, sorted by `order`, either as lists or as a paging source; deletes go by
 * flag and type or clear every row.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.StickersBean

@Dao
interface StickersDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(datas: List<StickersBean>)

    /**
     * Returns the row id Room reports for the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(data: StickersBean): Long

    /**
     * Matches the exact type and both URLs; a null type binds as `type = NULL`, which in SQL
     * matches no row.
     */
    @Query("SELECT * FROM StickersBean WHERE type = :type AND small = :smallUrl AND big = :bigUrl")
    suspend fun findByTypeSmallBig(type: String?, smallUrl: String, bigUrl: String): StickersBean?

    @Delete
    suspend fun delete(sticker: StickersBean): Int

    /**
     * Null when no row has the type, since MIN over no rows is NULL.
     */
    @Query("SELECT MIN(id) FROM StickersBean WHERE type = :type")
    suspend fun minIdByType(type: String?): Int?

    @Query("SELECT * FROM StickersBean WHERE isDomestic = :isDomestic AND type = :type ORDER BY `order` ASC")
    fun getPagingSource(isDomestic: Boolean, type: String): PagingSource<Int, StickersBean>

    @Query("SELECT * FROM StickersBean")
    suspend fun getAllStickers(): List<StickersBean>

    /**
     * EXISTS yields 1 or 0, which Room reads as true or false.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM StickersBean WHERE  isDomestic = :isDomestic LIMIT 1)")
    suspend fun existsDomestic(isDomestic: Boolean): Boolean

    @Query("SELECT EXISTS(SELECT 1 FROM StickersBean WHERE type = :type AND isDomestic = :isDomestic LIMIT 1)")
    suspend fun existsByTypeAndDomestic(type: String, isDomestic: Boolean): Boolean

    @Query("SELECT * FROM StickersBean WHERE type = :type AND isDomestic = :isDomestic ORDER BY `order` ASC")
    suspend fun getByTypeAndDomestic(type: String?, isDomestic: Boolean): List<StickersBean>

    @Query("DELETE FROM StickersBean WHERE isDomestic= :isDomestic AND type = :type")
    suspend fun deleteByDomesticAndType(isDomestic: Boolean, type: String)

    @Query("DELETE FROM StickersBean")
    suspend fun deleteAll()
}
