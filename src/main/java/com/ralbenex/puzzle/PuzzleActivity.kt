/*
 * Runs the puzzle editing screen as a Compose activity. onCreate reads a PuzzleGalleryParameter
 * from the intent and starts a background data migration. It then gets the PuzzleViewModel,
 * obtains a LoadDialogState and seeds the view model's slots, layout, shapes and zoom from the
 * passed media files. onInitUI renders PuzzleMain in a Scaffold and attaches the state to
 * viewModel.host while the composition holds it. Back presses go through a callback registered
 * last in onCreate.
 */
package com.ralbenex.puzzle

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.IntentCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ralbenex.album.strategy.puzzle.PuzzleGalleryParameter
import com.ralbenex.commont.base.activity.BaseComposeActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.base.windowadapter.AdaptiveUiValuesProvider
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.puzzle.ui.PuzzleMain
import kotlinx.coroutines.launch
import unnamed.LoadDialogState
import unnamed.LoadDialogStateHolder
import unnamed.MediaFileBean
import unnamed.ExitHelper
import unnamed.UnlockInfoProvider
import unnamed.PuzzleDataMigrator
import unnamed.UnlockSource

/**
 * Also answers UnlockInfoProvider queries, reporting the Puzzle source and using the page title as
 * the function name.
 */
class PuzzleActivity : BaseComposeActivity(), UnlockInfoProvider {

    private lateinit var viewModel: PuzzleViewModel

    lateinit var composeView: ComposeView

    /**
     * Assigned in onCreate from loadData and read by the content set in onInitUI, so it must hold
     * a value before that content first composes.
     */
    lateinit var unSafeData: LoadDialogState

    private val abandonDialog: AbandonEditingDialog by lazy { AbandonEditingDialog(this) }

    override fun getUnlockSource(): UnlockSource = UnlockSource.Puzzle
    override fun getFunctionName(): String = getPageTitle()
    override fun getPageTitle(): String = "拼图"

    companion object {
        const val EXTRA_PUZZLE_PARAMETER = "puzzleParameter"
    }

    /**
     * Lazy, so the holder is created once per activity instance, on the first loadData call.
     */
    private val dataHolder by lazy { LoadDialogStateHolder(this) }

    fun loadData(): LoadDialogState = dataHolder.obtainState()

    override fun createComposeView(
        inflater: LayoutInflater,
        savedInstanceState: Bundle?
    ): ComposeView {
        // The same view is set as the content view and returned, and onInitUI later calls
        // setContent on this field.
        composeView = ComposeView(this)

        setContentView(composeView)

        return composeView
    }

    /**
     * Set in onCreate from the intent parameter; stays false when the parameter or its flag is
     * missing.
     */
    private var fromSearch: Boolean = false

    private val defaultBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Opened from search: back simply finishes, skipping the abandon-editing path.
                if (fromSearch) {
                    finish()
                } else {
                    //判断是否需要放弃编辑
                    if (this@PuzzleActivity::viewModel.isInitialized) {
                        // The dialog callback exits with true only when it reports true. If
                        // viewModel was never assigned, the else branch exits with false.
                        abandonDialog.setCallback {
                            if (it) {
                                applyBackInterception(true)
                            }
                        }
                    } else {
                        applyBackInterception(false)
                    }
                }
            }
        }
    }

    private fun applyBackInterception(enabled: Boolean) {

        ExitHelper.exit(this, enabled)
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        composeView.setContent {
            // Keyed on unSafeData. If that value changes, the old effect disposes and clears host
            // before a new one attaches it. Leaving composition also resets host to null.
            DisposableEffect(unSafeData) {
                viewModel.host = unSafeData
                onDispose { viewModel.host = null }
            }

            AdaptiveUiValuesProvider(applyNoIndication = false) {
                Scaffold(modifier = Modifier.fillMaxSize(), containerColor = Color(0xFFF5F5F5)) { ii ->
                    PuzzleMain(viewModel, it, ii)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UnlockHelper.refresh()

        val parameter = IntentCompat.getParcelableExtra(
            intent,
            EXTRA_PUZZLE_PARAMETER,
            PuzzleGalleryParameter::class.java
        )

        val mediaFileList = parameter?.data

        fromSearch = parameter?.fromSearch ?: false

        // Runs in lifecycleScope, so it is cancelled on destroy, and the setup below does not wait
        // for it.
        lifecycleScope.launch {
            PuzzleDataMigrator.migrateIfNeeded(application)
        }

        viewModel = ViewModelProvider(this).get(PuzzleViewModel::class)

        unSafeData = loadData()

        // 初始化slots和layoutState
        mediaFileList?.let { list ->
            list.forEachIndexed { index, mediaFile ->
                viewModel.slots[index] = MediaFileBean(mediaFile)
            }
            viewModel.slotCount.intValue = viewModel.layoutIndexOf(list.size)
            viewModel.layoutState.value =
                viewModel.layouts?.getOrNull(viewModel.slotCount.intValue)
            viewModel.shapes.value = viewModel.createShapes(viewModel.layoutState.value)
            // Adds 0.01 to the zoom the view model already holds, which survives recreation, so
            // each onCreate with files adds again.
            viewModel.zoom.floatValue += 0.01f
        }

        // Tied to this activity's lifecycle, so the callback is only active while the activity is
        // started and is removed when it is destroyed.
        onBackPressedDispatcher.addCallback(this@PuzzleActivity, defaultBackPressedCallback)
    }
}
