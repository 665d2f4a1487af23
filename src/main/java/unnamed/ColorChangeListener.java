/*
 * A ColorListener2 that also reports color changes from a ColorSeekBar, with a progress from 0 to
 * 255 and whether the user made the change.
 */
package unnamed;

import androidx.annotation.IntRange;

import com.ralbenex.commont.widget.colorpicker.widget.ColorSeekBar;

import org.jetbrains.annotations.NotNull;

/**
 * 色彩變更監聽器介面，繼承自 ColorListener2
 */
public interface ColorChangeListener extends ColorListener2{
    void onColorChanged(@NotNull ColorSeekBar colorSeekBar,
                        @IntRange(from = 0, to = 255) int progress,
                        int color,
                        boolean fromUser);
}
