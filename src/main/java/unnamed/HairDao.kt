package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.HairBean

@Dao
interface HairDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(list: List<HairBean>)

    @Query("SELECT * FROM HairBean WHERE isMan = :isMan AND isDomestic = :isDomestic")
    fun getPagingSource(isMan: Boolean, isDomestic: Boolean): PagingSource<Int, HairBean>

    @Query("DELETE FROM HairBean WHERE isMan = :isMan AND isDomestic = :isDomestic")
    suspend fun deleteByFlags(isMan: Boolean, isDomestic: Boolean)

    @Query("SELECT * FROM HairBean WHERE isMan = :isMan AND isDomestic = :isDomestic")
    suspend fun queryByFlags(isMan: Boolean, isDomestic: Boolean): List<HairBean>
}
