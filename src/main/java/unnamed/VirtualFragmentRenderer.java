package unnamed;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;

import com.ralbenex.account.virtualfragment.VirtualFragmentRoute;

public interface VirtualFragmentRenderer<T extends VirtualFragmentRoute> {
   /**
    * Called from composition with an explicit composer and a changed bitmask for the arguments.
    */
   @Composable
   void render(@NonNull PaddingValues padding, @NonNull T route, @Nullable Composer composer, int changed);
}
