/*
 * Room access to stored MuscleBean rows. Reads return all rows, the rows of one isDomestic flag,
 * or the rows matching both a flag and a className; deletes clear everything or one className
 * under one flag.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.MuscleBean

@Dao
interface MuscleDao {
    /**
     * A conflicting row is replaced instead of failing the whole list's insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(list: List<MuscleBean>)

    @Query("SELECT * FROM MuscleBean")
    suspend fun getAll(): List<MuscleBean>

    @Query("DELETE FROM MuscleBean")
    suspend fun deleteAll()

    @Query("DELETE FROM MuscleBean WHERE className = :className AND isDomestic = :isDomestic")
    suspend fun deleteByClassName(className: String, isDomestic: Boolean)

    @Query("SELECT * FROM MuscleBean WHERE isDomestic = :isDomestic")
    suspend fun getByDomestic(isDomestic: Boolean): List<MuscleBean>

    @Query("SELECT * FROM MuscleBean WHERE isDomestic = :isDomestic AND className = :className")
    suspend fun getByDomesticAndClassName(isDomestic: Boolean, className: String): List<MuscleBean>
}
