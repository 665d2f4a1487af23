/*
 * Pages material types from a local database through a remote mediator into an
 * AsyncPagingDataDiffer, and every change the differ reports triggers a rebuild of a
 * MaterialGroupBean from the muscle table. Collection starts in init, so constructing the object
 * launches two IO coroutines in the owner's lifecycleScope. cancelJobs stops them, and
 * startCollecting relaunches them. After each rebuild, selectedLiveData receives the set of type
 * names. The gender and key LiveData then choose which DataBean list getMaterialData returns.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig

import com.ralbenex.bodybeautify.controller.muscle.MaterialTypeBeanDiffCallback
import com.ralbenex.bodybeautify.controller.muscle.MaterialTypeBeanUpdateCallback
import com.ralbenex.bodybeautify.source.bean.DataBean
import com.ralbenex.bodybeautify.source.bean.MaterialBean
import com.ralbenex.bodybeautify.source.bean.MaterialGroupBean
import com.ralbenex.bodybeautify.source.bean.TitleBean
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.paging.MaterialTypeRemoteMediator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because Pager takes a RemoteMediator, which is experimental paging API.
 */
@OptIn(ExperimentalPagingApi::class)
class MuscleMaterialViewModel(val lifecycleOwner: LifecycleOwner) {

    /**
     * Holds the type names from the last rebuild. isSameSet compares against it to skip rebuilds,
     * and it is posted from an IO thread.
     */
    private val selectedLiveData by lazy {
        MutableLiveData<Set<String>>()
    }

    /**
     * Starts as true (male), and readers also treat a null value as male.
     */
    private val genderLiveData by lazy {
        MutableLiveData(true)
    }

    private val keyLiveData by lazy {
        MutableLiveData<String>()
    }


    /**
     * Written by the IO rebuild coroutine and read by the getters, which return null until the
     * first rebuild finishes.
     */
    private var materialGroup: MaterialGroupBean? = null

    val cacheHelper: MuscleSource by lazy {
        MuscleSource()
    }

    /**
     * The update callback calls onDataChange, which links paging updates to the rebuild in
     * startCollecting.
     */
    private val differ by lazy {
        AsyncPagingDataDiffer(
            MaterialTypeBeanDiffCallback(), MaterialTypeBeanUpdateCallback(this::onDataChange)
        )
    }

    /**
     * The counter only exists to emit. StateFlow drops equal values, so incrementing makes every
     * change observable.
     */
    private val dataVersion = MutableStateFlow(0)

    private val pagingFlow by lazy {
        // The mediator gets its region key once, while the paging source re-reads isDomestic each
        // time the factory runs.
        val cacheKey = if (AppFeatures.isDomestic()) "domestic" else "foreign"
        val config = PagingConfig(pageSize = 20)
        val database = TelsaTecDatabase.getDatabase(AppUtils.getApplication())
        val apiService = RetrofitFactory.getRetrofit("https://service.example/")
            .create(MaterialApi::class.java)
        val remoteMediator = MaterialTypeRemoteMediator(database, apiService, cacheKey)
        // The factory builds a fresh PagingSource for each invalidation, as Pager requires.
        Pager(config, pagingSourceFactory = {
            TelsaTecDatabase.getDatabase(AppUtils.getApplication()).getMaterialTypeDao().getPagingSource(AppFeatures.isDomestic())
        }, remoteMediator = remoteMediator).flow
    }

    /**
     * Example: gender true and key "biceps" give "MB". A missing or empty key gives null.
     */
    fun buildMaterialKey(): String? {
        val gender = genderLiveData.value ?: true
        val key = keyLiveData.value ?: return null
        if (key.isEmpty()) {
            return null
        }

        return (if (gender) "M" else "F") + key[0].uppercaseChar()
    }

    fun findTitleName(key: String?): String? {
        return materialGroup?.getTitleName(key)
    }

    fun getTitles(): List<TitleBean>? {
        return materialGroup?.titles
    }

    fun getGender(): Boolean? {
        return genderLiveData.value
    }

    var collectPagingJob: Job? = null
    var collectFilterJob: Job? = null

    // 添加观察者的方法
    fun observeSelected(observer: Observer<Set<String>>) {
        selectedLiveData.observe(lifecycleOwner, observer)
    }

    // 添加key变化观察者
    fun observeKey(observer: Observer<String>) {
        keyLiveData.observe(lifecycleOwner, observer)
    }

    // 添加gender变化观察者
    fun observeGender(observer: Observer<Boolean>) {
        genderLiveData.observe(lifecycleOwner, observer)
    }

    fun onDataChange() {
        dataVersion.value += 1
    }

    fun setKey(key: String) {
        if (key == keyLiveData.value) return
        // postValue applies later, so the equality check above does not see a value that is still
        // pending.
        keyLiveData.postValue(key)
    }

    fun postGender(isMale: Boolean) {
        if (isMale == genderLiveData.value) return
        genderLiveData.postValue(isMale)
    }

    fun setGender(isMale: Boolean) {
        if (isMale == genderLiveData.value) return
        // Assigns synchronously, so, as LiveData requires for setValue, the caller must be on the
        // main thread.
        genderLiveData.value = isMale
    }

    fun setKeyIfChanged(key: String?) {
        // A null key is ignored, so it never clears the current key.
        if (key != keyLiveData.value && key != null) {
            keyLiveData.value = key
        }
    }

    fun cancelJobs() {
        collectPagingJob?.cancel()
        collectFilterJob?.cancel()
        // Nulling the jobs lets a later startCollecting launch fresh coroutines.
        collectPagingJob = null
        collectFilterJob = null
    }

    fun startCollecting() {
        // Both jobs are relaunched unless both are currently active.
        if (collectPagingJob?.isActive == true && collectFilterJob?.isActive == true) {
            return
        }

        // 数据收集
        collectPagingJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            pagingFlow.collect { pagingData ->
                differ.submitData(pagingData)
            }
        }
        // 数据处理
        collectFilterJob = lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The region is read once per launch, not once per rebuild.
            val isDomestic = AppFeatures.isDomestic()
            // collectLatest cancels a rebuild that is still running when a newer version arrives.
            dataVersion.collectLatest {
                val beans = TelsaTecDatabase.getDatabase(AppUtils.getApplication()).getMuscleDao().getMuscleList(isDomestic)
                // The snapshot holds only the loaded items, and placeholders show up as null.
                val currentTypes = differ.snapshot()
                val group = MaterialGroupBean()


                // Example: items with en values "Arm", "Arm", "Tattoo" and a null item give
                // {"Arm","Tattoo"}.
                val types = currentTypes.map { it?.en }.toSet().filterNotNull().toSet()
                LogUtils2.log(types)
                if (isSameSet(types, selectedLiveData.value)) {
                    LogUtils2.log(types, selectedLiveData.value)
                    return@collectLatest
                }

                // Maps each type name to 1 for "Tattoo" (any case) and 0 otherwise. This later
                // becomes the blend type for muscles with the same name.
                val titleTattoo = mutableMapOf<String, Int>()

                // Each distinct type yields one TitleBean, filled from the first loaded item with
                // that en value.
                group.titles = types.mapNotNull { type ->
                    val currentType = currentTypes.find { it?.en == type }
                    if (currentType == null) return@mapNotNull null
                    val isTattoo = type.equals("Tattoo", ignoreCase = true)
                    titleTattoo[type] = if (isTattoo) 1 else 0
                    TitleBean(
                        type,
                        null,
                        currentType.getLanguage("it"),
                        currentType.getLanguage("ru"),
                        currentType.getLanguage("en"),
                        currentType.getLanguage("zh"),
                        currentType.getLanguage("ar"),
                        currentType.getLanguage("ja"),
                        isTattoo
                    )
                }.toMutableList()

                // The keys are muscle names. A name that matches no type name gets blend type 0.
                group.material =
                    beans.associateBy({ it.name }, {
                        MaterialBean(
                            titleTattoo[it.name] ?: 0,
                            mutableListOf(),
                            mutableListOf()
                        )
                    }).toMutableMap()
                beans.forEach { bean ->
                    val muscleType = group.material?.get(bean.name)
                    val dataBean =
                        DataBean(bean.big, bean.small, bean.vip, muscleType?.blend_type ?: 0).apply {
                            // 1 marks data that cacheHelper reports as cached, and -1 marks data
                            // that is not.
                            this.cacheState = if (cacheHelper.isCached(this)) 1 else -1
                        }
                    if (bean.isMan) {
                        // The map was built from the same beans, so every bean's name has an
                        // entry.
                        group.material?.get(bean.name)?.male!!.add(dataBean)
                    } else {
                        group.material?.get(bean.name)?.female!!.add(dataBean)
                    }
                }

                // The group is stored before the post, so observers that query the getters see the
                // new data.
                materialGroup = group
                // 通知选择状态变化
                selectedLiveData.postValue(types)
            }
        }
    }


    /**
     * Construction starts the jobs, so lifecycleOwner must already have a usable lifecycleScope.
     */
    init {
        startCollecting()
    }


    // 判断集合是否和currentSet的类型是否一样

    fun isSameSet(sharedSet: Set<String>, currentSet: Set<String>?): Boolean {
        // Null counts as empty, so an empty first result is treated as unchanged.
        if (currentSet == null) {
            return sharedSet.isEmpty()
        }

        if (sharedSet.size != currentSet.size) {
            return false
        }

        if (sharedSet.isEmpty()) {
            return true
        }

        // The elements are compared in iteration order. {"A","B"} built in one order and {"B","A"}
        // in another count as different and trigger a rebuild.
        val sharedList = sharedSet.toList()
        val currentList = currentSet.toList()

        for (i in sharedList.indices) {
            if (sharedList[i] != currentList[i])
                return false
        }

        return true
    }


    fun getMaterialData(): List<DataBean>? {
        val group = materialGroup ?: return null
        // Returns null until a key is set, or when the key has no entry in the current group.
        val key = keyLiveData.value ?: return null
        val material = group.material?.get(key) ?: return null
        val isMale = genderLiveData.value ?: true
        return if (isMale) material.male else material.female
    }


    fun getChineseTitleName(): String? {
        return materialGroup?.getTitleNameCh(keyLiveData.value)
    }

}
