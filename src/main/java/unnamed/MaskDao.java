/*
 * Room data access for MaskBean rows: bulk insert, reads of all rows or rows filtered by the
 * domestic flag and class name, and deletes of all rows or by the same filters. Every method is a
 * Kotlin suspend function seen from Java, taking a Continuation and returning Object, so each must
 * be called from a coroutine.
 */
package unnamed;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.ralbenex.database.bean.MaskBean;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

@Dao
public interface MaskDao {
    /**
     * onConflict 1 is Room's REPLACE strategy, so inserting a row whose key already exists
     * overwrites that row instead of failing.
     */
    @Insert(onConflict = 1)
    @Nullable
    Object insertAll(@NonNull2 List<MaskBean> masks, @NonNull2 Continuation<? super Unit> continuation);

    @Query("SELECT * FROM MaskBean")
    @Nullable
    Object getAll(@NonNull2 Continuation<? super List<MaskBean>> continuation);

    @Query("DELETE FROM MaskBean")
    @Nullable
    Object deleteAll(@NonNull2 Continuation<? super Unit> continuation);

    @Query("SELECT * FROM MaskBean WHERE isDomestic = :isDomestic")
    @Nullable
    Object getByDomestic(boolean isDomestic, @NonNull2 Continuation<? super List<MaskBean>> continuation);

    @Query("SELECT * FROM MaskBean WHERE isDomestic = :isDomestic AND className = :className")
    @Nullable
    Object getByDomesticAndClass(boolean isDomestic, @NonNull2 String className, @NonNull2 Continuation<? super List<MaskBean>> continuation);

    /**
     * 根据 className 和 isDomestic 删除数据
     * @param className 类型名称
     * @param isDomestic 是否是国内数据
     */
    @Query("DELETE FROM MaskBean WHERE className = :className AND isDomestic = :isDomestic")
    @Nullable
    Object deleteByClassAndDomestic(@NonNull2 String className, boolean isDomestic, @NonNull2 Continuation<? super Unit> continuation);
}
