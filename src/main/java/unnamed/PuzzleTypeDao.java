/*
 * Room data-access interface for the PuzzleTypeBean table. Methods taking a Continuation are
 * suspend-style calls that read, insert or delete rows: all rows, rows with a given isDomestic
 * flag, or rows that match both a className and the flag. getDomesticPaged instead returns a
 * PagingSource for paged loading. Both insert methods use REPLACE, so a row whose primary key
 * already exists is overwritten instead of failing.
 */
package unnamed;

import androidx.paging.PagingSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralbenex.database.bean.PuzzleTypeBean;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface PuzzleTypeDao {
    @Nullable
    @Query("SELECT * FROM PuzzleTypeBean")
    Object getAll(@NonNull Continuation<? super List<PuzzleTypeBean>> continuation);

    @Nullable
    @Query("DELETE FROM PuzzleTypeBean")
    Object deleteAll(@NonNull Continuation<? super Unit> continuation);

    /**
     * Returns the PagingSource at once; the query runs as the Paging library loads pages.
     */
    @Query("SELECT * FROM PuzzleTypeBean WHERE isDomestic = :isDomestic")
    @NonNull
    PagingSource<Integer, PuzzleTypeBean> getDomesticPaged(boolean isDomestic);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insertAll(@NonNull List<PuzzleTypeBean> list, @NonNull Continuation<? super Unit> continuation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Nullable
    Object insert(@NonNull PuzzleTypeBean puzzleTypeBean, @NonNull Continuation<? super Unit> continuation);

    /**
     * Only rows matching both the class name and the flag are deleted; the same name under the
     * other flag is kept.
     */
    @Nullable
    @Query("DELETE FROM PuzzleTypeBean WHERE className = :className AND isDomestic = :isDomestic")
    Object deleteByClassName(@NonNull String className, boolean isDomestic, @NonNull Continuation<? super Unit> continuation);

    @Nullable
    @Query("SELECT * FROM PuzzleTypeBean WHERE isDomestic = :isDomestic")
    Object getByDomestic(boolean isDomestic, @NonNull Continuation<? super List<PuzzleTypeBean>> continuation);

    /**
     * Deletes one side of the flag and leaves the other, unlike deleteAll.
     */
    @Query("DELETE FROM PuzzleTypeBean WHERE isDomestic = :isDomestic")
    @Nullable
    Object deleteByDomestic(boolean isDomestic, @NonNull Continuation<? super Unit> continuation);
}
