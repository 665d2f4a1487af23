package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.MaskTypeBean

@Dao
interface MaskTypeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(list: List<MaskTypeBean>)

    @Query("SELECT * FROM MaskTypeBean")
    suspend fun getAll(): List<MaskTypeBean>

    @Query("DELETE FROM MaskTypeBean")
    suspend fun deleteAll()

    @Query("SELECT * FROM MaskTypeBean WHERE isDomestic = :isDomestic")
    fun getPagingSource(isDomestic: Boolean): PagingSource<Int, MaskTypeBean>

    @Query("DELETE FROM MaskTypeBean WHERE className = :className AND isDomestic = :isDomestic")
    suspend fun deleteByClassName(className: String, isDomestic: Boolean)

    @Query("SELECT * FROM MaskTypeBean WHERE isDomestic = :isDomestic")
    suspend fun getByDomestic(isDomestic: Boolean): List<MaskTypeBean>

    @Query("DELETE FROM MaskTypeBean WHERE isDomestic = :isDomestic")
    suspend fun deleteByDomestic(isDomestic: Boolean)
}
