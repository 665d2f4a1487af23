/*
 * Data provider that is handed a flow of sizes through setSizeFlow; Compose treats it as stable.
 */
package unnamed;

import androidx.compose.runtime.Stable;
import androidx.compose.ui.geometry.Size;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;

@Stable
@InterfaceMarker
public interface SizeFlowReceiver extends DataProvider {
    void setSizeFlow(@NotNull Flow<Size> flow);
}
