/*
 * Coil Fetcher.Factory for CustomerProfile subtypes. create logs the request data and whether disk
 * cache reads are enabled, then returns an ImageLoader3 built from the data, options and loader.
 * The log call is wrapped in a save and restore of the depth and offset held by LogUtils2's shared
 * config. The fetcher is built the same way whether or not logging is enabled.
 */
package unnamed;

import coil3.ImageLoader;
import coil3.fetch.Fetcher;
import coil3.request.Options;
import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 2)
public class MaterialInterfaceFetcherFactory<T extends CustomerProfile> implements Fetcher.Factory<T> {
    public static final int $stable = 0;

    @Override
    @NonNull2
    public Fetcher create(@NonNull2 T data, @NonNull2 Options options, @NonNull2 ImageLoader imageLoader) {
        data.getClass();
        options.getClass();
        imageLoader.getClass();
        // Logs with the captured depth and offset, then restores the previous values
        LogUtils2 logger = LogUtils2.INSTANCE;
        // Captured before the enabled check; these are the values written back and later tested
        // for in the restore step.
        int depth = logger.getConfig().getDepth();
        int offset = logger.getConfig().getOffset();
        if (logger.getConfig().isEnabled()) {
            int savedDepth;
            int savedOffset;
            // The values to restore are read under the config's monitor so that both come from the
            // same moment.
            synchronized (logger.getConfig()) {
                savedDepth = logger.getConfig().getDepth();
                savedOffset = logger.getConfig().getOffset();
            }
            // Writes back the values captured at the top, which another thread may have changed
            // between the capture and this point.
            logger.getConfig().setDepth(depth);
            logger.getConfig().setOffset(offset);
            try {
                Object[] args = new Object[2];
                args[0] = "MaterialInterfaceFetcherFactory";
                boolean cacheable = options.getDiskCachePolicy().getReadEnabled();
                args[1] = "create: " + data + "  " + cacheable;
                LogUtils2.logDebug(args);
            } catch (Throwable t) {
                synchronized (logger.getConfig()) {
                    LogUtils2 current = LogUtils2.INSTANCE;
                    // Restores only if the config still holds the values this call set, so a
                    // change made meanwhile by another caller is not overwritten.
                    if (current.getConfig().getDepth() == depth && current.getConfig().getOffset() == offset) {
                        current.getConfig().setDepth(savedDepth);
                        current.getConfig().setOffset(savedOffset);
                    }
                }
                // The original failure propagates after the config is restored; create then
                // returns nothing.
                throw t;
            }
            synchronized (logger.getConfig()) {
                if (logger.getConfig().getDepth() == depth && logger.getConfig().getOffset() == offset) {
                    logger.getConfig().setDepth(savedDepth);
                    logger.getConfig().setOffset(savedOffset);
                }
            }
        }
        // Built unconditionally; logging has no effect on the fetcher that is returned.
        return new ImageLoader3(data, options, imageLoader);
    }
}
