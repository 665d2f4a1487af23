package unnamed;

import android.graphics.Canvas;

/**
 * 可被 {@link Canvas} 直接绘制的表面接口。
 *
 */
public interface DrawableSurface {
    //region public 方法

    /**
     * 获取宽度。
     */
    int getWidth();

    /**
     * 获取高度。
     *
     */
    int getHeight();

    /**
     * 获取大小。
     */
    long getSize();

    /**
     * 是否包含内容。
     *
     * @return 是否包含了内容。
     */
    boolean hasContent();

    /**
     * 绘制到 {@link Canvas} 上。
     *
     * @param canvas 目标。
     */
    void draw(@NonNull Canvas canvas);
}
