/*
 * Shows a full-width Compose dialog that pages tutorial rows from the local database for one tag,
 * and its companion holds the helpers that decide when to open it. isShow and checkShow first
 * check a preference key built from the tag, then look for a database row with that baseSign and
 * the current isDomestic flag; on a match they disable the key, and checkShow also opens the
 * dialog. closeDialog only disables the key. In debug builds, startReplication builds a tutorial
 * from asset JSON or inline JSON and appends an item with no text. It replaces matching rows, logs
 * the stored items, and opens the dialog on the main thread once the write has finished.
 */
package com.ralbenex.tutorial.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.ralbenex.commont.base.dialog.BaseComposeDialog
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.database.bean.TutorialItemBean
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import unnamed.AppFeatures
import unnamed.GsonHolder
import unnamed.LanguageBean
import unnamed.Logger3
import unnamed.TipPreferences
import unnamed.TutorialDetailDialogUI

/**
 * The tag passed in is the baseSign that the paging query filters on.
 */
class TutorialDetailDialog constructor(context: Context, tag: String) : BaseComposeDialog(context) {
    private val pagingFlow: Flow<PagingData<TutorialAllBean>>
            by lazy {
                // Because the flow is lazy, no query runs until Content first reads it, and
                // recompositions of this dialog instance reuse the same flow.
                createPagingFlow(context, tag)
            }


    override fun onStart() {
        super.onStart()
        // The window can be null, so the width change is applied only when one exists.
        window?.let { window ->
            val attributes = window.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
            Logger3.log(window, attributes)
            // The changed layout params are assigned back to the window so that the full-width
            // setting takes effect.
            window.attributes = attributes
        }
    }

    @Composable
    override fun Content() {
        // The UI receives the paged flow and a callback that dismisses this dialog.
        TutorialDetailDialogUI(pagingFlow) {
            dismissDialog(this)
        }
    }

    companion object {
        /**
         * Rows are filtered by the tag together with AppFeatures.isDomestic(), so rows stored
         * under the other flag value never appear.
         */
        private fun createPagingSource(context: Context, tag: String) =
            TelsaTecDatabase.getDatabase(context)
                .getTutorialDao()
                .getTutorialByBaseSign(tag, AppFeatures.isDomestic())

        /**
         * Pages hold 5 rows, and a null initialKey makes the source start from its first page;
         * Pager calls the factory again whenever it needs a fresh source.
         */
        fun createPagingFlow(context: Context, tag: String) =
            Pager(
                config = PagingConfig(pageSize = 5),
                initialKey = null
            ) {
                createPagingSource(context, tag)
            }.flow

        private fun dismissDialog(dialog: TutorialDetailDialog) {
            dialog.dismiss()
        }

        /**
         * 复现流程入口。
         *
         * 当复现开关关闭时直接返回，不执行任何数据注入。
         * 当复现开关开启时：
         * 1. 加载本地 asset 数据或构造脏数据
         * 2. 按 language 和 name 删除旧数据后入库
         * 3. 打印入库后的数据并弹出教程详情弹窗
         *
         * @param context  用于访问数据库和弹窗的 context
         * @param tag      教程标签 ID
         * @param language 目标语言，为空白时使用当前语言
         * @param isLocaleData true=从本地 asset 加载数据，false=构造脏数据
         */

        fun startReplication(context: Context, tag: String, language: String, isLocaleData: Boolean) {
            // Outside debug builds this returns before logging or touching the database.
            if (!AppFeatures.isDebugBuildCached()) return

            Logger3.log("testDebugReplication", "开始复现",tag,language,isLocaleData)

            val isDebug = AppFeatures.isDomestic()
            // A blank value such as "  " falls back to LanguageBean.language.
            val targetLanguage = if (language.isBlank()) LanguageBean.language else language
            val dao = TelsaTecDatabase.getDatabase(context).getTutorialDao()

            val localTutorial = if (isLocaleData) {
                loadLocalTutorial(context, tag, targetLanguage, isDebug=isDebug)
            }else{
                mockTutorial(tag, targetLanguage, isDebug=isDebug)
            }

            // Only the asset path can produce null, because mockTutorial always builds a bean.
            if (localTutorial == null) {
                Logger3.log("testDebugReplication", "未找到 tag=$tag 的教程数据, language=$targetLanguage, isLocaleData=$isLocaleData")
                return
            }

            // runBlocking holds the calling thread until both calls finish. The delete for this
            // language and name runs before the insert, so an earlier run's rows with the same
            // name are removed before the new one is written.
            runBlocking(Dispatchers.IO) {
                dao.deleteByLanguageAndName(targetLanguage, localTutorial.name)
                dao.insertAll(listOf(localTutorial))
            }

            runBlocking(Dispatchers.IO) {
                // Reads every row back and logs the first one whose baseSign matches, so any item
                // field that was stored as null shows up in the log.
                val retrieved = dao.getAll().firstOrNull { it.baseSign == localTutorial.baseSign }
                Logger3.log("testDebugReplication", "入库数据 baseSign=${localTutorial.baseSign} name=${localTutorial.name}")
                retrieved?.items?.forEachIndexed { index, item ->
                    Logger3.log("testDebugReplication", "items[$index] text=${item.text} image_url=${item.image_url} desc=${item.desc}")
                }
            }

            // The dialog is posted to the main looper, and because both blocking blocks have
            // returned, the row is already written when the dialog's paging query runs.
            Handler(Looper.getMainLooper()).post {
                showDialog(localTutorial, context)
            }
        }

        /**
         * 从 asset/json/TutorialLocalData.json 加载单条教程数据。
         *
         * JSON 格式为 Map<Language, List<TutorialAllBean>>。
         * 加载策略：
         * 1. 优先使用传入的 language 查找
         * 2. 该 language 不存在时降级到 "en"
         * 3. 用传入的 language 覆盖 JSON 中的 language 字段，并在 items 末尾追加脏数据条目
         *
         * 文件不存在、解析失败或未找到时返回 null。
         *
         * @param context  用于读取 asset 的 context
         * @param tag      baseSign 标签 ID，用于筛选
         * @param language 目标语言
         * @param isDebug  是否为 Debug 数据
         */
        private fun loadLocalTutorial(
            context: android.content.Context,
            tag: String,
            language: String,
            isDebug: Boolean
        ): TutorialAllBean? {
            try {
                // use closes the asset stream even if reading throws.
                val json = context.assets.open("json/TutorialLocalData.json").use {
                    InputStreamReader(it).readText()
                }
                // Builds the type token for Map<String, List<TutorialAllBean>>, which Gson needs
                // to parse the nested generic JSON.
                val mapType = GsonHolder.mapType(String::class.java, GsonHolder.listType(TutorialAllBean::class.java))
                val tutorialMap = GsonHolder.fromJson<Map<String, List<TutorialAllBean>>>(json, mapType)

                // This pass only logs null text, image_url and desc fields in every language; it
                // does not change the data.
                if (tutorialMap != null) {
                    tutorialMap.forEach { (lang, items) ->
                        items.forEach { bean ->
                            bean.items.forEachIndexed { index, item ->
                                if (item.text == null) {
                                    Logger3.log("testDebugReplication", "asset脏数据: $lang/${bean.name}/items[$index].text = null")
                                }
                                if (item.image_url == null) {
                                    Logger3.log("testDebugReplication", "asset脏数据: $lang/${bean.name}/items[$index].image_url = null")
                                }
                                if (item.desc == null) {
                                    Logger3.log("testDebugReplication", "asset脏数据: $lang/${bean.name}/items[$index].desc = null")
                                }
                            }
                        }
                    }
                }

                // The "en" fallback applies only when the language key is absent. For example, if
                // "fr" exists but has no bean with this tag, the result is null even when "en" has
                // one.
                val targetBean = (tutorialMap?.get(language) ?: tutorialMap?.get("en"))
                    ?.firstOrNull { it.baseSign == tag }

                if (targetBean == null) {
                    Logger3.log("testDebugReplication", "本地asset中未找到 baseSign=$tag, language=$language")
                    return null
                }

                //脏数据
                val dirtyItems = targetBean.items.toMutableList().apply { addAll(mockDirtyItems()) }
                // The copy gets the "DEBUG_" baseSign, the "[DEBUG]" name and Int.MAX_VALUE as its
                // id. The positional 0 fills the parameter between created_at and isDomestic, and
                // language is set to the requested one even when the "en" list was used.
                return TutorialAllBean(
                    id = Int.MAX_VALUE,
                    name = "[DEBUG]${targetBean.name}",
                    desc = targetBean.desc,
                    cover_url = targetBean.cover_url,
                    items = dirtyItems,
                    sign = targetBean.sign,
                    baseSign = "DEBUG_$tag",
                    keyword = targetBean.keyword,
                    view_num = targetBean.view_num,
                    like_num = targetBean.like_num,
                    created_at = targetBean.created_at,
                    0,
                    isDomestic = isDebug,
                    language = language
                )
            } catch (e: Throwable) {
                // A missing asset, malformed JSON or any other Throwable is logged and turned into
                // null, so startReplication logs it and stops.
                Logger3.log("testDebugReplication", "解析本地教程数据失败", e)
                return null
            }
        }

        /**
         * 构造 Mock 教程数据，items 为脏数据条目。
         *
         * [DEBUG] 前缀用于区分 Mock 数据。
         */
        private fun mockTutorial(tag: String, language: String, isDebug: Boolean): TutorialAllBean = TutorialAllBean(
            id = Int.MAX_VALUE,
            name = "[DEBUG]MockTutorial",
            desc = "模拟网络教程数据，用于复现空字段崩溃",
            cover_url = "https://example.com/cover.png",
            items = mockDirtyItems(),
            sign = "MOCK_SIGN",
            baseSign = "DEBUG_$tag",
            keyword = "",
            view_num = 0,
            like_num = 0,
            created_at = "2026-01-01 00:00:00",
            0,
            isDomestic = isDebug,
            language = language
        )

        /**
         * 构造单条缺少 text 字段的脏数据 TutorialItemBean。
         */
        private fun mockDirtyItems(): List<TutorialItemBean> {
            // The object has no "text" key, so the parsed item carries whatever Gson leaves in an
            // absent field.
            val dirtyJson = """
                [
                {
                  "image_url": "https://example.com/tutorial-dirty.gif",
                  "desc": "这是用于复现崩溃的脏数据条目"
                }
                ]
            """.trimIndent()
            // If parsing yields null, an empty list is returned instead.
            return GsonHolder.fromJson<List<TutorialItemBean>>(dirtyJson, GsonHolder.listType(TutorialItemBean::class.java)) ?: emptyList()
        }

        private fun showDialog(data: TutorialAllBean, context: Context) {
            Logger3.log("testDebugReplication", "弹出教程详情弹窗 baseSign=${data.baseSign}")
            try {
                // The dialog is opened with the bean's "DEBUG_" baseSign, which matches the row
                // written in startReplication.
                TutorialDetailDialog(context, data.baseSign).show()
            } catch (e: Throwable) {
                Logger3.log("testDebugReplication", "复现崩溃", e)
                // The throwable is logged and then rethrown, so the failure still surfaces on the
                // main thread.
                throw e
            }
        }

        /*是否要显示*/
        suspend fun isShow(context: Context, tag: String): Boolean {
            // Tag "abc" gives the key "TutorialDetailDialog_abc".
            val key = buildTag(tag)
            Logger3.log("isShow", tag, key)
            // If the tip is already turned off, this returns false without querying the database.
            if (!TipPreferences.shouldShowTip(key)) {
                return false
            }
            val isTagExist = withContext(Dispatchers.IO) {
                runCatching {
                    val isDebug = AppFeatures.isDomestic()
                    // getAll loads every row, and the match is found in memory by comparing
                    // baseSign and the isDomestic flag.
                    TelsaTecDatabase.getDatabase(context).getTutorialDao().getAll().firstOrNull { it.baseSign == tag && it.isDomestic == isDebug }.also {
                        Logger3.log("isShow", "queryTutorialByBaseSign", it)
                    } != null
                }.also {
                    if (it.isSuccess && it.getOrNull() == true) {
                        // The key is disabled only after a successful query that found a match.
                        TipPreferences.disableTip(key)
                    }
                    it.exceptionOrNull()?.let { throwable ->
                        Logger3.log("isShow", "error", throwable)
                    }
                }.getOrDefault(false)
            }
            return isTagExist
        }

        /*打开详情弹窗*/
        fun checkShow(scope: CoroutineScope, context: Context, tag: String) {
            val key = buildTag(tag)
            Logger3.log("checkShow", tag, key)
            if (!TipPreferences.shouldShowTip(key)) {
                return
            }
            // The dialog is shown on the dispatcher of the caller's scope after the IO lookup
            // returns, so that scope has to allow UI work.
            scope.launch {
                runCatching {
                    withContext(Dispatchers.IO) {
                        val isDebug = AppFeatures.isDomestic()
                        TelsaTecDatabase.getDatabase(context).getTutorialDao().getAll().firstOrNull { it.baseSign == tag && it.isDomestic == isDebug }
                    }
                }.onSuccess { bean ->
                    if (bean != null) {
                        // The key is disabled before the dialog is shown.
                        TipPreferences.disableTip(key)
                        TutorialDetailDialog(context, tag).show()
                    }
                }
            }
        }

        /*待弹出标记的 key*/
        fun buildTag(tag: String) =
            "TutorialDetailDialog_$tag"

        /*关闭弹窗*/
        fun closeDialog(tag: String){
            val key = buildTag(tag)
            Logger3.log("closeTutorialDetailDialog",tag,key)
            // Only the preference key is disabled; no open dialog is dismissed here.
            TipPreferences.disableTip(key)
        }

    }
}
