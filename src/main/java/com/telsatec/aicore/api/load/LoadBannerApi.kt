/*
 * Builds a Compose State holding the loading tips, pairing each localized tip string with a
 * banner's small image taken from the same index. The first value uses banners cached in MMKV.
 * produceState then replaces it with the result of loadTips, which reads the cache when cacheReady
 * is set and otherwise fetches from the network and writes the cache. filterTips reorders either
 * list so that tips matching the requested type come first. cacheReady is shared global state that
 * gates whether the cache is trusted.
 */
package com.telsatec.aicore.api.load

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import com.google.gson.reflect.TypeToken
import com.telsatec.aicore.R
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.GsonHolder
import unnamed.LogUtils
import unnamed.TipBean

/**
 * Starts false, so the first loadBanners call in a process goes to the network even if MMKV
 * already holds data; only a successful non-empty fetch sets it.
 */
var cacheReady = false

@Composable
fun getBannerState(type: Int = -1): State<List<TipBean>>{
    val context = LocalContext.current
    val resources = LocalResources.current
    val tipArray = remember { resources.getStringArray(R.array.ai_core_loading_tip_array) }
    // Built once per composition entry; a tip gets a null image when fewer banners than tips are
    // cached.
    val tip = remember {
        // 首次加载时先用本地缓存拼接title和tip，在produceState里再加载替换
        val banners = getCachedBanners()
        tipArray.mapIndexed { index, content ->
            TipBean(
                title = "Tips:",
                content = content,
                image = banners?.getOrNull(index)?.small
            )
        }.filterTips(type, context)
    }
    val viewModel by remember { lazy { getService() } }
    // Without keys the producer runs once; if loadBanners returns null, the tips keep their text
    // but every image becomes null.
    val state = produceState(initialValue = tip) {
        val resultTip = viewModel.loadTips(
            isDomestic = AppFeatures.isDomestic(),
            tipArray = tipArray
        )
        value = resultTip.filterTips(type, context)
    }
    return state
}


private fun getService() = OtherMaterialApi.FACTORY.createService()

private fun List<TipBean>.filterTips(type: Int = -1, context: Context): List<TipBean> {
    // A type of -1 returns the list unchanged in its original order.
    if (type == -1 || this.isNullOrEmpty()) return this

    val resultList = mutableListOf<TipBean>()

    // 目标内容集合，使用提取的字符串
    val targetContents = when (type) {
        0 -> listOf(
            context.getString(R.string.ai_core_tip_1),
            context.getString(R.string.ai_core_tip_2)
        )
        1 -> listOf(
            context.getString(R.string.ai_core_tip_4),
            context.getString(R.string.ai_core_tip_5)
        )
        2 -> listOf(context.getString(R.string.ai_core_tip_11))
        else -> listOf(context.getString(R.string.ai_core_tip_6))
    }
    // 将匹配的添加到结果列表（保持原顺序）
    this.forEach { item ->
        if (item.content in targetContents) {
            resultList.add(item)
        }
    }

    // 添加剩余的元素
    this.forEach { item ->
        if (item.content !in targetContents) {
            resultList.add(item)
        }
    }

    return resultList
}

var bannerCacheKey = "ai_hair_banner_cache_key2"
/**
 * Any read or parse error yields null, so callers treat a corrupt cache the same as an empty one.
 */
private fun getCachedBanners(): List<BannerData.Data>? = try {
    val json = MMKV.defaultMMKV().getString(bannerCacheKey, null)
    if (!json.isNullOrBlank()) {
        val type = TypeToken.getParameterized(List::class.java, BannerData.Data::class.java)
        GsonHolder.gson().fromJson(json, type) as List<BannerData.Data>?
    } else null
} catch (_: Exception) { null }

private suspend fun loadBanners(viewModel: OtherMaterialApi, isDomestic: Boolean): List<BannerData.Data>? {
    LogUtils.e(cacheReady, "==================>", isDomestic, cacheReady)
    if (cacheReady) {
        val cachedList = withContext(Dispatchers.IO) { getCachedBanners() }
        if (!cachedList.isNullOrEmpty()) {
            return cachedList
        }
    }
    // 缓存为空或尚未就绪时走网络请求
    runCatching {
        // An exception from fetchOtherMaterial or await is caught by runCatching and logged, and
        // loadBanners then returns null.
        viewModel.fetchOtherMaterial("telsatec", if (isDomestic) "domestic" else "foreign", "tip2").await().data?.tip2
    }.onSuccess { list ->
        LogUtils.e(list, "==================>")
        if (!list.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                cacheBanners(list)
            }
            cacheReady = true
            // Because onSuccess is inline, this return exits loadBanners itself, not just the
            // lambda.
            return list
        }
    }.onFailure {
        LogUtils.e(it)
    }
    return null
}

private fun cacheBanners(banners: List<BannerData.Data>) {
    try {
        val json = GsonHolder.toJson(banners)
        MMKV.defaultMMKV().putString(bannerCacheKey, json)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The result always has one tip per tipArray entry, whatever the banner count.
 */
suspend fun OtherMaterialApi.loadTips(
    isDomestic: Boolean,
    tipArray: Array<String>
) = loadBanners(this, isDomestic).let { banners ->
    tipArray.mapIndexed { index, content ->
        TipBean(
            title = "Tips:",
            content = content,
            image = banners?.getOrNull(index)?.small
        )
    }
}
