/*
 * Room access to the CollectionBean table, always filtered by collection type and the isDomestic
 * flag. Writes go through update, replacing insert and delete of a bean. Reads come as Flows that
 * Room re-emits when the table changes, a PagingSource for paged lists, a one-shot count, and
 * single-row lookups of the BackgroundBean or StickersBean behind a collected id.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralbenex.database.bean.BackgroundBean
import com.ralbenex.database.bean.StickersBean
import com.ralbenex.database.bean.collection.CollectionBean
import kotlinx.coroutines.flow.Flow

@Dao
interface CollectionDao {
    @Update
    suspend fun upsert(bean: CollectionBean)

    /**
     * With REPLACE, a bean whose key already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bean: CollectionBean)

    @Delete
    suspend fun delete(bean: CollectionBean)

    /**
     * The newest comes first, by collectionTime; the Flow sends a fresh list whenever the table
     * changes.
     */
    @Query("SELECT * FROM CollectionBean WHERE collectionType = :type  AND isDomestic = :isDomestic ORDER BY collectionTime DESC")
    fun observeCollections(type: Int, isDomestic: Boolean): Flow<List<CollectionBean>>

    /**
     * Same filter and order as observeCollections, loaded page by page; Room invalidates the
     * source when the table changes.
     */
    @Query("SELECT * FROM CollectionBean WHERE collectionType = :type AND isDomestic = :isDomestic ORDER BY collectionTime DESC")
    fun collectionPagingSource(type: Int, isDomestic: Boolean): PagingSource<Int, CollectionBean>

    @Query("SELECT * FROM BackgroundBean WHERE id= :id AND isDomestic = :isDomestic LIMIT 1")
    suspend fun getBackground(isDomestic: Boolean, id: Int): BackgroundBean?

    @Query("SELECT * FROM StickersBean WHERE id= :id AND isDomestic = :isDomestic LIMIT 1")
    suspend fun getSticker(isDomestic: Boolean, id: Int): StickersBean?

    @Query("SELECT COUNT(*) FROM CollectionBean WHERE collectionType = :type AND collectionKey = :key AND isDomestic = :isDomestic")
    suspend fun countCollection(type: Int, key: Int, isDomestic: Boolean): Int

    /**
     * Emits null while the key is not collected, so it also serves as a collected flag.
     */
    @Query("SELECT collectionTime FROM CollectionBean WHERE collectionType = :type AND collectionKey = :key AND isDomestic = :isDomestic LIMIT 1")
    fun observeCollectionTime(type: Int, key: Int, isDomestic: Boolean): Flow<Long?>

    /**
     * Only the keys, newest first, so membership can be checked without loading whole beans.
     */
    @Query("SELECT collectionKey FROM CollectionBean WHERE collectionType = :type  AND isDomestic = :isDomestic ORDER BY collectionTime DESC")
    fun observeCollectionKeys(type: Int, isDomestic: Boolean): Flow<List<Int>>
}
