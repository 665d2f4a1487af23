/*
 * Room reads and writes the TutorialAllBean table through these queries: suspend calls for bulk
 * reads, replacing inserts and deletes, and PagingSource queries for paged lists. Every paged
 * query filters on isDomestic.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralbenex.database.bean.TutorialAllBean

@Dao
interface TutorialDao {
    @Query("SELECT * FROM TutorialAllBean")
    suspend fun getAll(): List<TutorialAllBean>

    /**
     * On a key conflict the stored row is replaced, so inserting a list again updates rows that
     * already exist.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(list: List<TutorialAllBean>)

    @Query("DELETE FROM TutorialAllBean")
    suspend fun deleteAll()

    @Query("DELETE FROM TutorialAllBean WHERE language = :language AND name = :name")
    suspend fun deleteByLanguageAndName(language: String, name: String)

    /**
     * The column `order` needs backticks because ORDER is an SQL keyword.
     */
    @Query("SELECT * FROM TutorialAllBean WHERE isDomestic = :isDomestic ORDER BY `order` ASC")
    fun getPagingSource(isDomestic: Boolean): PagingSource<Int, TutorialAllBean>

    /**
     * query may match anywhere inside name or keyword; any % or _ in query act as LIKE wildcards.
     */
    @Query("SELECT * FROM TutorialAllBean WHERE isDomestic = :isDomestic AND (name LIKE '%' || :query || '%' OR keyword LIKE '%' || :query || '%') ORDER BY `order` ASC")
    fun getPagingSource(isDomestic: Boolean, query: String): PagingSource<Int, TutorialAllBean>

    /**
     * This query has no ORDER BY, so rows come in whatever order the database returns.
     */
    @Query("SELECT * FROM TutorialAllBean WHERE name = :name AND isDomestic = :isDomestic")
    fun getPagingSource(name: String, isDomestic: Boolean): PagingSource<Int, TutorialAllBean>

    @Query("SELECT * FROM TutorialAllBean WHERE baseSign = :baseSign AND isDomestic = :isDomestic ORDER BY `order` ASC")
    fun getTutorialByBaseSign(baseSign: String, isDomestic: Boolean): PagingSource<Int, TutorialAllBean>
}
