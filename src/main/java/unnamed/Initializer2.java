/*
 * Runs a one-time ZoneRulesProvider registration step, or a replacement step, guarded by two
 * static atomics. initialized records that init has started, and current holds the chosen
 * Initializer2. setInitializer may fill current only before init and only while current is empty.
 * init fills it with the service-loader default if it is still empty, then calls its onInitialize.
 */
package unnamed;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * 初始化器。
 * <br/>
 * 如果在调用 {@link #init()} 之前没有设置 {@code Initializer}，
 * 将使用通过 {@link ServiceLoader} 加载服务的默认实现。
 * 只接受第一个设置的初始化器。
 */
public abstract class Initializer2 {

    /**
     * Callers can install this with setInitializer to make init do nothing; the class itself never
     * selects it.
     */
    public static final Initializer2 DEFAULT = new NoOpInitializer();

    public static final AtomicBoolean initialized = new AtomicBoolean();

    public static final AtomicReference<Initializer2> current = new AtomicReference<>();

    /**
     * 在 {@link #init()} 中被调用。
     */
    public abstract void onInitialize();

    public static void init() {
        // getAndSet makes the check and the flag change a single step, so among concurrent callers
        // exactly one proceeds and the rest throw.
        if (!initialized.getAndSet(true)) {
            // An initializer installed earlier is kept. A setInitializer call racing with this
            // line that loses the compare throws instead.
            current.compareAndSet(null, new ServiceLoaderInitializer());

            current.get().onInitialize();
        } else {
            throw new IllegalStateException("Already initialized");
        }
    }

    public static void setInitializer(Initializer2 initializer) {
        if (!initialized.get()) {
            if (!current.compareAndSet(null, initializer)) {
                throw new IllegalStateException("Initializer was already set, possibly with a default during initialization");
            }
        } else {
            throw new IllegalStateException("Already initialized");
        }
    }

    public static class NoOpInitializer extends Initializer2 {
        @Override
        public void onInitialize() {
        }
    }

    public static class ServiceLoaderInitializer extends Initializer2 {
        @Override
        public void onInitialize() {
            Iterator iterator = ServiceLoader.load(ZoneRulesProvider.class, ZoneRulesProvider.class.getClassLoader()).iterator();

            while(iterator.hasNext()) {
                ZoneRulesProvider app = (ZoneRulesProvider)iterator.next();

                try {
                    ZoneRulesProvider.registerProvider(app);
                } catch (ServiceConfigurationError e) {
                    // Only errors caused by a SecurityException are dropped, which skips that
                    // provider. Any other cause is rethrown and ends the loop.
                    if (!(e.getCause() instanceof SecurityException)) {
                        throw e;
                    }
                }
            }

        }
    }
}
