package unnamed;

import android.graphics.Canvas;

/**
 * 渲染处理器
 */
@Guarded
public interface CanvasPainter {

    /**
     * 创建画笔
     */
    @NonNull
    PaintResult createPaint(@NonNull Canvas targetCanvas);
}
