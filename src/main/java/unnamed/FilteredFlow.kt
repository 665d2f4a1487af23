/*
 * Wraps a paging flow so that each PagingData it emits is filtered before it reaches the
 * downstream collector. collect hands the upstream flow a FilteringCollector. That collector
 * filters each emitted value against the shared TutorialState, forwards the result, and may write
 * selectedTutorial from inside the filter predicate as a side effect.
 */
package unnamed

import androidx.paging.PagingData
import androidx.paging.filter
import com.ralbenex.database.bean.TutorialAllBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(
    private val flow: Flow<PagingData<TutorialAllBean>>,
    private val tutorialState: TutorialState
) : Flow<PagingData<TutorialAllBean>> {

    override suspend fun collect(collector: FlowCollector<PagingData<TutorialAllBean>>) {
        // Each collect call starts a new upstream collection with its own FilteringCollector, and
        // the only thing shared between collections is tutorialState.
        flow.collect(FilteringCollector(collector, tutorialState))
    }

    class FilteringCollector(
        private val collector: FlowCollector<PagingData<TutorialAllBean>>,
        private val tutorialState: TutorialState
    ) : FlowCollector<PagingData<TutorialAllBean>> {

        override suspend fun emit(value: PagingData<TutorialAllBean>) {
            val data: PagingData<TutorialAllBean> = value.filter {
                // 尚未选中时默认选中第一个教程
                if (tutorialState.selectedTutorial.value == null) {
                    tutorialState.selectedTutorial.value = it
                }
                // Selection happens before this check, so a first item that is then dropped can
                // still become selectedTutorial. When isFaceMosaicAllowed holds, no item is excluded.
                if (AppFeatures.isFaceMosaicAllowed()) {
                    return@filter true
                }
                // Items whose baseSign equals this exact label are dropped, and every other value
                // is kept.
                it.baseSign != "AI人脸去模糊"
            }
            // Only the filtered PagingData is forwarded; the unfiltered value is never emitted
            // downstream.
            collector.emit(data)
        }
    }
}
