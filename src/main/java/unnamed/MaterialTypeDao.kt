/*
 * Room access to the stored MaterialTypeBean rows, which are split by their isDomestic flag. Reads
 * return all rows, one flag's rows as a list, or the same rows as a PagingSource; deletes clear
 * everything, one flag's rows, or one className under one flag.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.MaterialTypeBean

@Dao
interface MaterialTypeDao {
    /**
     * An inserted row that conflicts with a stored one replaces it instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(list: List<MaterialTypeBean>)

    @Query("SELECT * FROM MaterialTypeBean")
    suspend fun getAll(): List<MaterialTypeBean>

    @Query("DELETE FROM MaterialTypeBean")
    suspend fun deleteAll()

    @Query("SELECT * FROM MaterialTypeBean WHERE isDomestic = :isDomestic")
    fun getPagingSource(isDomestic: Boolean): PagingSource<Int, MaterialTypeBean>

    @Query("DELETE FROM MaterialTypeBean WHERE className = :className AND isDomestic = :isDomestic")
    suspend fun deleteByClassName(className: String, isDomestic: Boolean)

    @Query("SELECT * FROM MaterialTypeBean WHERE isDomestic = :isDomestic")
    suspend fun getByDomestic(isDomestic: Boolean): List<MaterialTypeBean>

    @Query("DELETE FROM MaterialTypeBean WHERE isDomestic = :isDomestic")
    suspend fun deleteByDomestic(isDomestic: Boolean)
}
