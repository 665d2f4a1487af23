/*
 * Contract for a Compose-stable Flow of PagingData for a query, given a context and lazily
 * supplied database and MaterialApi instances.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.Stable;
import androidx.paging.PagingData;

import com.ralbenex.database.TelsaTecDatabase;

import kotlin.Lazy;

import kotlinx.coroutines.flow.Flow;

public interface TelsaTecPager<T> {
   @Stable
   @NonNull
   Flow<PagingData<T>> pagingFlow(@NonNull Context context, @NonNull String query, @NonNull Lazy<? extends TelsaTecDatabase> lazy, @NonNull Lazy<? extends MaterialApi> lazy1);
}
