/*
 * Base class for a billing service over a product value type T: it connects once, keeps one
 * product cache per product type, and launches one purchase flow at a time. Each query or launch
 * first calls connectBillingService, which reuses a shared CompletableDeferred while a connection
 * attempt is pending. Otherwise it starts a new attempt on the main dispatcher through
 * startConnection. queryProducts fetches only ids missing from the cache for that type, converts
 * each fetched value into a ProductItem and stores it under its freeTrialDescription. The cache is
 * read and written under getMutex().
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.annotation.MainThread
import com.ralbenex.billingcommon.product.OneTimeProduct
import com.ralbenex.billingcommon.product.ProductItem
import com.ralbenex.billingcommon.product.ProductOptions
import com.ralbenex.billingcommon.product.SubscriptionProduct
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 通用的 BillingService 实现，负责缓存、互斥和事件回调。
 */
/**
 * Template for billing services. Handles connection lifecycle, caching and
 * provides convenience helpers for launching flows.
 */
abstract class AbstractBillingService<T>(
    context: Context
) {
    /**
     * Holds the application context rather than the passed one, so the service does not keep a
     * reference to an Activity.
     */
    val context: Context = context.applicationContext

    /**
     * Each of the three caches maps a product id to its item and is selected by productCacheFor;
     * queryProducts reads and writes them only while holding getMutex().
     */
    private val inAppProductCache = mutableMapOf<String, ProductItem<T>>()
    private val subscriptionProductCache = mutableMapOf<String, ProductItem<T>>()
    private val otherProductCache = mutableMapOf<String, ProductItem<T>>()

    /**
     * Created on first use and shared by withMutex and queryProducts; Mutex is not reentrant, so a
     * caller already holding it must not call queryProducts or connectBillingService.
     */
    private val defaultMutex: Mutex by lazy { Mutex() }
    private var debugEnabled: Boolean = false
    private var logger: BillingLogger? = null
    /**
     * Set to true only after connectService returns normally, and reset by markDisconnected, by a
     * failed attempt, or when isReady reports false.
     */
    private var connected: Boolean = false
    /**
     * Non-null while a connection attempt is pending, so concurrent callers await the same attempt
     * instead of starting another one.
     */
    private var connectionDeferred: CompletableDeferred<Unit>? = null
    /**
     * Set while startBillingFlow is running, so a second launch fails fast instead of opening two
     * flows.
     */
    private val launching = AtomicBoolean(false)

    open fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    open fun isDebugEnabled(): Boolean = debugEnabled

    open fun setLogger(logger: BillingLogger) {
        this.logger = logger
    }

    open fun getLogger(): BillingLogger? = logger

    open fun isLaunching(): Boolean = launching.get()

    /**
     * Mutex property for subclass use.
     */
    protected open fun getMutex(): Mutex = defaultMutex

    /**
     * Ensures the service is ready, optionally waiting until the connection completes.
     */
    suspend fun connectBillingService(waitForConnection: Boolean = true): Result<Unit> {
        // A connection that is marked connected but not ready is dropped: a completed deferred is
        // cleared and the flag reset, so the code below starts a fresh attempt.
        if (connected) {
            logMessage("BillingService", "Billing service is already connected")
            if (isReady()) {
                return Result.success(Unit)
            }
            logMessage("BillingService", "Billing service is not ready")
            if (connectionDeferred?.isCompleted == true) {
                connectionDeferred = null
            }
            connected = false
        }

        // Checked again under the mutex, so two callers arriving together start only one
        // connection; the return inside the inline lambda leaves connectBillingService itself.
        val deferred = connectionDeferred ?: withMutex {
            if (connected) {
                return Result.success(Unit)
            }
            connectionDeferred ?: startConnection()
        }

        logMessage("BillingService", "await:($waitForConnection) Connecting billing service")
        // Without waiting, success only means an attempt is pending; a later failure is only
        // logged by startConnection's callbacks.
        if (!waitForConnection) {
            return Result.success(Unit)
        }
        // A failed attempt completes the deferred exceptionally, so await throws and runCatching
        // turns it into a failed Result.
        return withContext(Dispatchers.IO) {
            runCatching { deferred.await() }
                .onFailure { throwable ->
                    logMessage("BillingService", "Failed to connect billing service", throwable)
                }
                .onSuccess {
                    logMessage("BillingService", "Connected billing service")
                }
        }
    }

    /**
     * Implementations connect to the billing service; the connection state is
     * updated by the caller once this returns or fails.
     */
    @MainThread
    abstract suspend fun connectService()

    /**
     * Only clears the flag, so the next connectBillingService call starts a new connection.
     */
    fun markDisconnected() {
        connected = false
    }

    abstract fun isReady(): Boolean

    abstract suspend fun fetchInAppProduct(value: T): ProductOptions<T>

    abstract suspend fun fetchSubscriptionProduct(value: T): OneTimeProduct<T>

    abstract suspend fun fetchOtherProduct(value: T): SubscriptionProduct<T>

    abstract suspend fun fetchInAppProducts(values: List<String>): List<T>

    abstract suspend fun fetchSubscriptionProducts(values: List<String>): List<T>

    abstract suspend fun fetchOtherProducts(values: List<String>): List<T>

    /**
     * The three query helpers only fix the product type passed to queryProducts.
     */
    suspend fun queryInAppProducts(values: Array<String>): Result<List<ProductItem<T>>> =
        queryProducts(PRODUCT_TYPE_IN_APP, *values)

    suspend fun querySubscriptionProducts(values: Array<String>): Result<List<ProductItem<T>>> =
        queryProducts(PRODUCT_TYPE_SUBS, *values)

    suspend fun queryOtherProducts(values: Array<String>): Result<List<ProductItem<T>>> =
        queryProducts(PRODUCT_TYPE_OTHER, *values)

    /**
     * Returns the cached products for the given ids, fetching and caching the missing ones first.
     */
    suspend fun queryProducts(type: Int, vararg values: String): Result<List<ProductItem<T>>> {
        // Example: ids ["a","b"] with "a" cached give missing ["b"]; only "b" is fetched, and the
        // result lists cached items in the order of the requested ids.
        if (values.isEmpty()) return Result.success(emptyList())
        val cache = productCacheFor(type)
        val unresolved = getMutex().withLock {
            val missing = values.filterNot { cache.containsKey(it) }
            if (missing.isEmpty()) {
                // Returns straight from the locked block when every id is cached; withLock still
                // releases the mutex.
                return Result.success(values.mapNotNull { cache[it] })
            }
            missing
        }
        // The lock is not held while connecting and fetching, so other queries can run in between;
        // any connection or fetch failure becomes a failed Result.
        return runCatching {
            connectBillingService().getOrThrow()
            fetchProductsByType(type, unresolved.toList())
        }.mapCatching { fetched ->
            fetched.map { fetchProductByType(it, type) }
        }.onSuccess { products ->
            getMutex().withLock {
                // Items are stored under freeTrialDescription, and the lookup below uses the
                // requested ids, so a fetched item whose freeTrialDescription differs from its id
                // is dropped from the result.
                products.forEach { cache[it.freeTrialDescription] = it }
            }
        }.mapCatching {
            values.mapNotNull { cache[it] }
        }
    }

    /**
     * Maps a product type to the matching batch fetch; any type other than 0, 1 or 2 throws, which
     * queryProducts reports as a failure.
     */
    suspend fun fetchProductsByType(type: Int, values: List<String>): List<T> {
        return when (type) {
            PRODUCT_TYPE_IN_APP -> fetchInAppProducts(values)
            PRODUCT_TYPE_SUBS -> fetchSubscriptionProducts(values)
            PRODUCT_TYPE_OTHER -> fetchOtherProducts(values)
            else -> throw IllegalArgumentException("Unsupported product type: $type")
        }
    }

    /**
     * Converts one fetched value into a ProductItem using the per-type converter.
     */
    suspend fun fetchProductByType(value: T, type: Int): ProductItem<T> {
        return when (type) {
            PRODUCT_TYPE_IN_APP -> fetchInAppProduct(value)
            PRODUCT_TYPE_SUBS -> fetchSubscriptionProduct(value)
            PRODUCT_TYPE_OTHER -> fetchOtherProduct(value)
            else -> throw IllegalArgumentException("Unsupported product type: $type")
        }
    }

    /**
     * Inline so that a return inside block can leave the calling function.
     */
    private suspend inline fun <R> withMutex(block: () -> R): R {
        val locked = getMutex()
        return locked.withLock { block() }
    }

    open suspend fun launchBillingFlow(
        activity: Activity,
        product: ProductItem<T>,
        vararg parameters: TagParameter
    ): Result<Unit> {
        return startBillingFlow(activity, product.value, *parameters)
    }

    /**
     * If no queried item has freeTrialDescription equal to productId, first throws and mapCatching
     * turns that into a failed Result.
     */
    suspend fun launchBillingFlowById(
        activity: Activity,
        type: Int,
        productId: String,
        vararg parameters: TagParameter
    ): Result<Unit> {
        val matched = queryProducts(type, productId)
            .mapCatching { products -> products.first { it.freeTrialDescription == productId } }
            .getOrElse { throwable ->
                return Result.failure(throwable)
            }
        return runCatching {
            launchBillingFlow(activity, matched, *parameters).getOrThrow()
        }
    }

    private suspend fun startBillingFlow(activity: Activity, value: T, vararg parameters: TagParameter): Result<Unit> {
        // Only the caller that switches the flag from false to true goes on; it returns before the
        // try, so a rejected call never clears another caller's flag.
        if (!launching.compareAndSet(false, true)) {
            return Result.failure(IllegalStateException("Billing flow is already launching"))
        }
        return try {
            connectBillingService().getOrThrow()
            // launchFlowImpl is marked @MainThread, so it is run on the main dispatcher.
            withContext(Dispatchers.Main) {
                launchFlowImpl(activity, value, *parameters)
            }
            Result.success(Unit)
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        } finally {
            // Clears the flag on success and on failure, so a failed launch does not block later
            // ones.
            launching.set(false)
        }
    }

    @MainThread
    abstract suspend fun launchFlowImpl(activity: Activity, value: T, vararg parameters: TagParameter)

    /**
     * Logs only when debug is enabled and a logger is set; otherwise the call does nothing.
     */
    open fun logMessage(tag: String, vararg parts: Any?) {
        if (!debugEnabled) return
        logger?.log(tag, *parts)
    }

    open suspend fun onServiceDisconnected() {
        logMessage("BillingService", "Disconnected billing service")
    }

    open suspend fun onDisconnectFailed(throwable: Throwable) {
        logMessage("BillingService", "Failed to disconnect billing service", throwable)
    }

    /**
     * Sets connectionDeferred before launching, so the caller sees the pending attempt at once and
     * runs connectService on the main dispatcher.
     */
    @MainThread
    fun startConnection(): CompletableDeferred<Unit> {
        val deferred = CompletableDeferred<Unit>()
        connectionDeferred = deferred
        GlobalScope.launch(Dispatchers.Main) {
            runCatching {
                connectService()
            }.onSuccess {
                // Completes the deferred first, then sets the state and calls
                // onServiceDisconnected; on failure the deferred is completed exceptionally and
                // onDisconnectFailed is called.
                deferred.complete(Unit)
                connected = true
                connectionDeferred = null
                onServiceDisconnected()
            }.onFailure { throwable ->
                deferred.completeExceptionally(throwable)
                connected = false
                connectionDeferred = null
                onDisconnectFailed(throwable)
            }
        }
        return deferred
    }

    /**
     * Returns the live map itself, so writes through it change the cache that queryProducts reads.
     */
    fun productCacheFor(type: Int): MutableMap<String, ProductItem<T>> = when (type) {
        PRODUCT_TYPE_IN_APP -> inAppProductCache
        PRODUCT_TYPE_SUBS -> subscriptionProductCache
        PRODUCT_TYPE_OTHER -> otherProductCache
        else -> throw IllegalArgumentException("Unsupported product type: $type")
    }

    /**
     * These ints are the only type values accepted by productCacheFor, fetchProductsByType and
     * fetchProductByType.
     */
    companion object {
        const val PRODUCT_TYPE_IN_APP = 0
        const val PRODUCT_TYPE_SUBS = 1
        const val PRODUCT_TYPE_OTHER = 2
    }
}
