package unnamed;

/**
 * 用于接收区域变化的监听器接口。
 */
public interface RegionListener {

    /**
     * 当区域发生变化时回调。
     *
     * @param left   区域左边界。
     * @param top    区域上边界。
     * @param right  区域右边界。
     * @param bottom 区域下边界。
     */
    void onRegionChanged(int left, int top, int right, int bottom);
}
