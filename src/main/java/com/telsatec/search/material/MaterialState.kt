/*
 * Search-screen state for material items. It builds its page list by asking the view model's
 * providers for a route at pages 1 to 6, keeps one cached paging flow per item, and sends item
 * clicks back through those providers. Both click entry points share one cooldown gate. A keyed
 * holder whose profile has cacheState -1 is fetched through resolveClient instead of being routed.
 * Reading dataSource also builds materialList, because its image loader registers each page's
 * decoders. The database and API are created on first use.
 */
package com.telsatec.search.material

import coil3.ImageLoader
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.database.TelsaTecDatabase
import com.telsatec.search.BaseState
import com.telsatec.search.SearchViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import unnamed.AppFeatures
import unnamed.BitmapCacheSource
import unnamed.CacheItemFetcherFactory
import coil3.ComponentRegistry
import unnamed.CooldownGate
import unnamed.CustomerProfile
import unnamed.FlowProvider
import unnamed.Haptics
import unnamed.ItemHolder
import unnamed.KeyedHolder
import unnamed.CachedBitmapLoader
import unnamed.LogUtils2
import unnamed.MaterialApi
import unnamed.MaterialInterfaceFetcherFactory
import unnamed.MaterialItem2
import unnamed.NetMaterialItem
import unnamed.RetrofitFactory
import unnamed.newImageLoader

class MaterialState(model: SearchViewModel) : BaseState(model),
    FlowProvider {
    override fun getTitle(): String {
        return "MaterialState"
    }

    /**
     * This is chosen once, when the object is built, and is passed to every createPagingFlow call.
     */
    override val region :String = if (AppFeatures.isDomestic()) "domestic" else "foreign"

    /**
     * First access also builds materialList through registerRoutes, which queries
     * viewModel.mProviders for each page.
     */
    val dataSource by lazy { createDataSource(this) }

    val loader by lazy { createLoader(this) }
    private val clickGate = CooldownGate()

    /**
     * Int.MIN_VALUE means no activity result has arrived yet. onActivityResult adds one per
     * result, so the first result gives Int.MIN_VALUE + 1, not 1.
     */
    private val resultCount: MutableIntState = mutableIntStateOf(Int.MIN_VALUE)

    /**
     * These are the page numbers tried by createMaterialList.
     */
    private val pageIndices = listOf(1, 2 , 3, 4, 5, 6)

    val materialList by lazy { createMaterialList(this) }

    /**
     * pagingFlow fills this on the first request for an item, so later requests return the same
     * flow.
     */
    val pagingFlows = mutableMapOf<MaterialItem2<*>, Flow<PagingData<*>>>()

    private val database: Lazy<TelsaTecDatabase> =  kotlin.lazy {
        createDatabase(this)
    }
    private val api:Lazy<MaterialApi>  = kotlin.lazy { createApi() }



    /**
     * getClickCount stores Int.MIN_VALUE for an item it has not seen yet.
     */
    private val clickCount = mutableMapOf<NetMaterialItem<*, *>, Int>()

    private fun refreshCount() {
        viewModel.showNoNetworkToast()
    }

    fun <T : Any> onMaterialClick(activity: BaseActivity<*>, holder: ItemHolder<T>) {
        // If the gate refuses, the click is dropped with no feedback.
        if (!clickGate.tryAcquire()) return
        Haptics.delay(100)
        // A keyed holder goes through the load-or-route path, using its store as the key. Any
        // other holder is routed straight away with its item.
        when(holder) {
            is KeyedHolder<*, *> -> handleClickMaterial(activity, holder as KeyedHolder<*, CustomerProfile>)
            else -> dispatchClick(activity, holder)
        }
    }

    private fun <T:CustomerProfile> handleClickMaterial(
        activity: BaseActivity<*>,
        holder: KeyedHolder<*, T>
    ) {
        val bean = holder.value
        val key = holder.store

        LogUtils2.e3("MaterialState", "clickMaterial", bean, bean.cacheState.value)

        // -1: the item is not loaded yet, so load it through its client first
        if (bean.cacheState.value == -1) {
            // When offline, only the no-network toast is shown and nothing is loaded.
            if (!NetworkUtils.isConnected()) {
                refreshCount()
                return
            }
            // The load runs in viewModelScope and any exception is only logged. The item is not
            // routed during this click, even if the fetch succeeds.
            viewModel.viewModelScope.launch {
                try {
                    val client = resolveClient(key)
                    client.fetch(bean)

                } catch (e: Exception) {
                    LogUtils2.e3("MaterialState", "clickMaterial", e)
                }
            }
            return
        }

        // any stops at the first provider whose routeWithPayload returns true, so the providers
        // after it are not asked.
        viewModel.mProviders.any { it.routeWithPayload(activity, key, bean) }
    }


    fun findRoute(context: Context, page: Int): MaterialItem2<*>? {
        // Providers are asked in order. The first non-null route for the page is returned at once
        // from findRoute.
        viewModel.mProviders.forEach { provider ->
            provider.getRouteAt(context, page)?.let { return it }
        }
        return null
    }

    /**
     * 解析当前数据需要加载的Client 对象
     * Client：本地加载、 在线加载
     *
     * 核心概念：
     * 1. 一种模型，根据不同的Value, 怎么方式实现加载
     *      没有实例化的Value, 使用CachedBitmapLoader 加载
     *      实例化的Value, 使用Value对象自带的CacheSource 加载
     * */
    @Stable
    fun resolveClient(item: NetMaterialItem<*, *>): BitmapCacheSource {
        // An item that has its own cacheSource uses it. Otherwise the shared CachedBitmapLoader is
        // used, and it is created the first time it is needed.
        return item.cacheSource ?: loader
    }

    override fun getDatabase(): Lazy<TelsaTecDatabase> {
        return database
    }

    fun getResultCount(): Int {
        return resultCount.intValue
    }

    fun getClickCount(item: NetMaterialItem<*, *>): Int {
        return clickCount.getOrPut(item) { Int.MIN_VALUE }
    }

    fun setResultCount(i: Int) {
        resultCount.intValue = i
    }

    fun setClickCount(it: NetMaterialItem<*, *>, i: Int) {
        clickCount[it] = i
    }

    fun <T : Any> openMaterial(activity: BaseActivity<*>, key: MaterialItem2<T>) {
        if (!clickGate.tryAcquire()) return
        // This uses the same gate as onMaterialClick. The open request goes by key.type and stops
        // at the first provider that accepts it.
        viewModel.mProviders.any { it.openItemAt(activity, key.type) }
    }

    /**
     * On a miss, the flow is built and wrapped in cachedIn(viewModelScope), then stored. Repeated
     * collection therefore reuses the pages already loaded. The database and api lazies are passed
     * along without being forced.
     */
    @Stable
    override fun <T : Any> pagingFlow(item: MaterialItem2<T>): Flow<PagingData<T>> =
        (pagingFlows[item] as? Flow<PagingData<T>>)
            ?: item.createPagingFlow(context, region, database, api)
                .cachedIn(viewModel.viewModelScope).also { pagingFlows[item] = it }



    override fun getApi(): Lazy<MaterialApi> {
        return api
    }

    override fun close() {
        // Reading materialList here builds it if it has not been built yet. A close failure is
        // logged and does not stop the remaining items from closing.
        materialList.forEach { pager ->
            runCatching {
                pager.close()
            }.onFailure {
                LogUtils2.e3("$pager close fail", it)
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        setResultCount(getResultCount() + 1)
        LogUtils2.e3(
            getResultCount(),
            "onRouteActivityResult",
            getResultCount(),
            result.resultCode,
            result.data
        )
    }

    override fun saveState(): Bundle {
        // Nothing is saved, and the shared empty Bundle is returned.
        return Bundle.EMPTY
    }


    fun <T : Any> dispatchClick(
        activity: BaseActivity<*>,
        holder: ItemHolder<T>
    ) {
        // Unlike handleClickMaterial, there is no cacheState check here, and the route key is
        // holder.item.
        val key = holder.item
        val bean = holder.value

        LogUtils2.e3("MaterialState", "clickMaterial", bean)

        viewModel.mProviders.any { it.routeWithPayload(activity, key, bean) }
    }

    private companion object {
        fun createMaterialList(host: MaterialState): List<MaterialItem2<*>>
        = host.pageIndices.mapNotNull {
            host.findRoute(host.context, it)
        }

        fun createDataSource(host: MaterialState): ImageLoader
        = host.context.newImageLoader {
            registerRoutes(host, this)
        }.build()

        fun createApi(): MaterialApi
            = RetrofitFactory.instance.getRetrofit("https://privacy.retouch-service.example/")
                .create(MaterialApi::class.java)
        fun createLoader(host: MaterialState): CachedBitmapLoader
        = CachedBitmapLoader(host.context)

        private fun registerRoutes(host: MaterialState, builder: ComponentRegistry.Builder) {
            // Coil tries fetcher factories in the order they were added, so this factory gets the
            // first chance at CustomerProfile data.
            builder.add(
                MaterialInterfaceFetcherFactory(),
                CustomerProfile::class
            )
            builder.add(
                CacheItemFetcherFactory(),
                CustomerProfile::class
            )
            // Reading materialList forces its lazy build, so every provider is asked for a route
            // before the loader is finished.
            for (m in host.materialList)
                m.registerDecoders(builder)
        }

        private fun createDatabase(host: MaterialState): TelsaTecDatabase
         = TelsaTecDatabase.getDatabase(host.context)

    }
}
