/*
 * Room access to the GetStickersIdBean table. Inserts replace rows on conflict; reads and deletes
 * filter by the isDomestic flag, and one delete also matches className.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.GetStickersIdBean

@Dao
interface StickersIdDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSet(set: Set<GetStickersIdBean>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertList(list: List<GetStickersIdBean>)

    @Query("SELECT * FROM GetStickersIdBean")
    suspend fun getAll(): List<GetStickersIdBean>

    @Query("SELECT * FROM GetStickersIdBean WHERE isDomestic = :isDomestic")
    suspend fun getByDomestic(isDomestic: Boolean): List<GetStickersIdBean>

    /**
     * Carries no ORDER BY, so pages come in whatever order SQLite returns the rows.
     */
    @Query("SELECT * FROM GetStickersIdBean WHERE isDomestic = :isDomestic")
    fun getPagingSource(isDomestic: Boolean): PagingSource<Int, GetStickersIdBean>

    /**
     * A substring match: name is wrapped in % wildcards, and with no ESCAPE clause any % or _
     * inside name act as wildcards too.
     */
    @Query("SELECT * FROM GetStickersIdBean WHERE isDomestic = :isDomestic AND names LIKE '%' || :name || '%'")
    suspend fun searchByName(name: String, isDomestic: Boolean): List<GetStickersIdBean>

    @Query("DELETE FROM GetStickersIdBean")
    suspend fun deleteAll()

    @Query("DELETE FROM GetStickersIdBean WHERE isDomestic = :isDomestic")
    suspend fun deleteByDomestic(isDomestic: Boolean)

    @Query("DELETE FROM GetStickersIdBean WHERE isDomestic = :isDomestic AND className = :className")
    suspend fun deleteByDomesticAndName(isDomestic: Boolean, className: String)
}
