/*
 * Builds a SnapperRegistration whose scheduler is a ProxyViewScheduler for a given ProxyView.
 */
package unnamed;

import com.ralbenex.commont.render.view.ProxyView;

public final class ProxyViewTaskFactory  {

    /**
     * 创建绑定到 viewCallback 的 {@link SnapperRegistration}
     *
     * @param viewCallback
     * @param multipleUpdate
     * @param onUpdateWaitTime
     */
    @NonNull
    public static final SnapperRegistration createProxyTask(int contextId,@NonNull ProxyView viewCallback, boolean multipleUpdate, long onUpdateWaitTime) {
        ProxyViewScheduler scheduler = new ProxyViewScheduler(viewCallback, multipleUpdate, onUpdateWaitTime);
        return new SnapperRegistration(contextId, scheduler);
    }

    /**
     * Mask-driven overload: bit 4 replaces multipleUpdate with false and bit 8 replaces
     * onUpdateWaitTime with 250. No other bit is tested. Example: mask 12 applies both defaults
     * whatever was passed.
     */
    public static SnapperRegistration createProxyTask (int coroutineIndex, ProxyView viewCallback, boolean multipleUpdate, long onUpdateWaitTime,
                                                              int defaultMask, Object ignore) {
        if ((defaultMask & 4) != 0) {
            multipleUpdate = false;
        }

        if ((defaultMask & 8) != 0) {
            onUpdateWaitTime = 250L;
        }

        return createProxyTask(coroutineIndex, viewCallback, multipleUpdate, onUpdateWaitTime);
    }
}
