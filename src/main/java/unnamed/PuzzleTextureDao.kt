/*
 * Room access to the stored puzzle textures. It covers bulk insert, a full listing, and deletes by
 * id, by class name together with the domestic flag, or of every row. It also provides paging
 * sources filtered by the domestic flag, alone or with a class name.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralbenex.database.bean.PuzzleTextureBean

@Dao
interface PuzzleTextureDao {
    /**
     * REPLACE: an incoming row whose primary key already exists overwrites the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(list: List<PuzzleTextureBean>)

    /**
     * Not suspend, so it runs on the caller's thread.
     */
    @Update
    fun update(bean: PuzzleTextureBean)

    @Query("SELECT * FROM PuzzleTextureBean")
    suspend fun getAll(): List<PuzzleTextureBean>

    @Query("DELETE FROM PuzzleTextureBean")
    suspend fun deleteAll()

    /**
     * Room's paging source invalidates on table changes, so pagers reload after inserts or
     * deletes.
     */
    @Query("SELECT * FROM PuzzleTextureBean WHERE isDomestic = :domestic")
    fun getPagingSourceByDomestic(domestic: Boolean): PagingSource<Int, PuzzleTextureBean>

    @Query("DELETE FROM PuzzleTextureBean WHERE className = :className AND isDomestic = :domestic")
    suspend fun deleteByClassNameAndDomestic(className: String, domestic: Boolean)

    @Query("SELECT * FROM PuzzleTextureBean WHERE isDomestic = :domestic AND className = :className")
    fun getPagingSourceByDomesticAndClassName(domestic: Boolean, className: String): PagingSource<Int, PuzzleTextureBean>

    @Query("DELETE FROM PuzzleTextureBean WHERE id = :id")
    suspend fun deleteById(id: Int)
}
