package unnamed;

import androidx.compose.runtime.Stable;
import androidx.compose.ui.geometry.Size;

import kotlinx.coroutines.flow.Flow;

@Stable
@InterfaceMarker
public interface SizeFlowReceiver extends DataProvider {
    void setSizeFlow(@NeverNull Flow<Size> flow);
}
