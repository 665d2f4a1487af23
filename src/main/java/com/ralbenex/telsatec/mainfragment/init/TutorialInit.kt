/*
 * Builds the horizontal tutorial strip on the main fragment and keeps it filled from a paged data
 * stream. setupView attaches an adapter and a layout manager that swallows layout index errors,
 * adds spacing after the list is posted, starts collectTutorials in the view's lifecycle scope,
 * and routes clicks to the full list or to one tutorial's detail. collectTutorials pages tutorials
 * from the local database while a remote mediator refreshes it, appends the adapter's allBean as a
 * footer, drops one category unless face mosaic is allowed, and submits every result to the
 * adapter.
 */
package com.ralbenex.telsatec.mainfragment.init

import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.TerminalSeparatorType
import androidx.paging.filter
import androidx.paging.insertFooterItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.paging.TutorialRemoteMediator
import com.ralbenex.telsatec.mainfragment.MainFragment
import com.ralbenex.telsatec.tutorial.TutorialHorAdapter
import com.ralbenex.tutorial.TutorialDetailFragment
import com.ralbenex.tutorial.TutorialFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.Objects
import unnamed.AppFeatures
import unnamed.DensityUtils2
import unnamed.FeatureClickTracker
import unnamed.LanguageBean
import unnamed.LogUtils2
import unnamed.MaterialApi
import unnamed.RetrofitFactory

class TutorialInit : BaseInitDelegate(){

    override fun setupView(fragment: MainFragment) {
        val tutorialHorAdapter = TutorialHorAdapter()
        // With no item animator, each submitted page set appears without change animations.
        getBinding(fragment).tutorialList.itemAnimator = null
        getBinding(fragment).tutorialList.adapter = tutorialHorAdapter
        getBinding(fragment).tutorialList.layoutManager =
            CatchLayoutManager(
                Objects.requireNonNull(getBinding(fragment).root.context),
                LinearLayoutManager.HORIZONTAL,
                false
            )
        // Posting delays spacing until after the current layout pass; the view may be gone by
        // then, which addItemSpacing checks.
        getBinding(fragment).tutorialList.post {
            addItemSpacing(fragment)
        }

        // Tied to the view lifecycle, so collection is cancelled when the view is destroyed;
        // collectTutorials suspends for as long as the paging flow keeps emitting.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            collectTutorials(getBinding(fragment).root.context, tutorialHorAdapter)
        }


        BaseActivity.setClickListener(getBinding(fragment).tvShowAllTutorial) {
            fragment.start(TutorialFragment.create())
        }

        tutorialHorAdapter.setOnItemClickListener { _, data ->
            LogUtils2.log(data, tutorialHorAdapter.allBean)
            // An identity check: only the exact allBean instance added as the footer opens the
            // full list, while any other item, even one with equal fields, opens its detail page.
            if (data === tutorialHorAdapter.allBean) {
                FeatureClickTracker.INSTANCE.onMoreTutorialsClick()
                fragment.start(TutorialFragment.create())
            } else {
                FeatureClickTracker.INSTANCE.onTutorialClick(data.name)
                fragment.start(TutorialDetailFragment.newInstance(data.sign, needStartNow = true))
            }
        }

    }

    /**
     * 添加item间距
     */
    private fun addItemSpacing(fragment: MainFragment) {
        // Returns early if the posted runnable runs after the fragment's binding has been
        // released.
        if (fragment.bindingOrNull == null) {
            return
        }
        val recyclerView: RecyclerView = getBinding(fragment).tutorialList
        // 3 dp in pixels for the host's density, e.g. 9 px at density 3.
        val spacePx =
            DensityUtils2.dp2px(getHostActivity(), 3f)
        val itemDecoration: RecyclerView.ItemDecoration =
            SpaceItemPositionDecoration(
                1003, spacePx,
            )
                .setListener(fragment.itemSpaceListener)
        // Decorations accumulate, so each call adds another spacing decoration to the same list.
        recyclerView.addItemDecoration(itemDecoration)
    }

    suspend fun collectTutorials(context: Context,adapter: TutorialHorAdapter) {
        // The mediator is given the database, the API service, a region key of "domestic" or
        // "foreign" taken from AppFeatures, and the current language.
        TutorialRemoteMediator(
            TelsaTecDatabase.getDatabase(context),
            RetrofitFactory.getRetrofit("https://api.example/").create(
                MaterialApi::class.java
            ),
            if (AppFeatures.isDomestic()) "domestic" else "foreign",
            LanguageBean.language
        )
            .let { remoteMediator ->
                Pager(
                    config = PagingConfig(pageSize = 20),
                    remoteMediator = remoteMediator
                ) {
                    // Called for every new PagingSource, such as after an invalidation, so the
                    // domestic flag is read again each time.
                    TelsaTecDatabase.getDatabase(context)
                        .getTutorialDao()
                        .getPagingSource(AppFeatures.isDomestic())
                }
                    .flow
                    .map { value ->
                        value.insertFooterItem(
                            terminalSeparatorType = TerminalSeparatorType.SOURCE_COMPLETE,
                            item = adapter.allBean
                        ).let {
                            // The footer is added once the local source reaches its end
                            // (SOURCE_COMPLETE), without waiting for the remote mediator to
                            // finish. Unless face mosaic is allowed, items with that baseSign are then
                            // dropped, after the footer is inserted.
                            if (AppFeatures.isFaceMosaicAllowed()) {
                                it
                            } else {
                                // The footer passes this filter too, unless allBean itself carries
                                // that baseSign.
                                it.filter { it.baseSign != "AI人脸去模糊" }
                            }
                        }
                    }
                    .collect { adapter.submitData(it) }
            }
    }

    /**
     * Any IndexOutOfBoundsException thrown during layout is logged and dropped instead of
     * crashing, which leaves that layout pass incomplete.
     */
    class CatchLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                LogUtils2.log("meet a IOOBE in RecyclerView")
            }
        }

    }

}
