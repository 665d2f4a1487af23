/*
 * Room access to cached font lists and to UpdateInfo records keyed by name and signature. Both
 * inserts replace on conflict, so storing a fetched list again overwrites matching rows.
 * observeFonts and getPagingSource use the same region, language and type filter.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.FontBean
import com.ralbenex.database.bean.UpdateInfo
import kotlinx.coroutines.flow.Flow

@Dao
interface FontDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFonts(list: List<FontBean>)

    @Query("SELECT * FROM FontBean WHERE region = :region AND fontLanguage = :fontLanguage AND type = :type")
    fun observeFonts(region: String, fontLanguage: String, type: String): Flow<FontBean>

    @Query("SELECT * FROM UpdateInfo WHERE name = :name AND signature = :signature")
    suspend fun getUpdateInfo(name: String, signature: String?): UpdateInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUpdateInfo(info: UpdateInfo)

    @Query("DELETE FROM UpdateInfo WHERE name = :name AND signature = :signature")
    suspend fun deleteUpdateInfoByKey(name: String, signature: String?)

    @Query("SELECT * FROM FontBean WHERE region = :region AND fontLanguage = :fontLanguage AND type = :type")
    fun getPagingSource(region: String, fontLanguage: String, type: String): PagingSource<Int, FontBean>

    /**
     * Type is not in this filter, so every type of the region and language is removed at once.
     */
    @Query("DELETE FROM FontBean WHERE region = :region AND fontLanguage = :fontLanguage")
    suspend fun deleteFonts(region: String, fontLanguage: String)
}
