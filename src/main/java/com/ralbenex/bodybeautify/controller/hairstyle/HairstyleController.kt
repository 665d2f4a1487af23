package com.ralbenex.bodybeautify.controller.hairstyle

import android.app.Application
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import com.ralbenex.commont.base.windowadapter.WindowMode
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.BodyViewModel
import com.ralbenex.bodybeautify.controller.compose.ComposeController
import com.ralbenex.bodybeautify.controller.hairstyle.state.CollectColor
import com.ralbenex.bodybeautify.controller.hairstyle.state.CollectHair
import com.ralbenex.bodybeautify.controller.hairstyle.state.CollectMask
import com.ralbenex.bodybeautify.controller.hairstyle.state.CollectMeshData
import com.ralbenex.bodybeautify.controller.hairstyle.state.CollectNoFace
import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.bodybeautify.controller.hairstyle.state.RegisterNetworkListening
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseSession
import unnamed.BeautifyOperateStack
import unnamed.BodyTagController
import unnamed.HairStyleEditor
import unnamed.HairStylePagingProvider
import unnamed.ImageWrapper
import unnamed.OrgDrawProxyView
import unnamed.VipManager

/**
 * The hairstyle tool (item type 13): a [HairStyleEditor] on the canvas bound to the panel's
 * [HairstyleColorState]. The state's mask, colour, hair and mesh updates are handed to the editor,
 * the "no face" hint follows the state, and confirm renders the hair into the picture.
 */
class HairstyleController(
    binding: FragmentBodyBeautifyBinding,
    host: OrgDrawProxyView,
    tagController: BodyTagController
) : ComposeController(binding, host, tagController) {

    private val colorState by lazy {
        HairstyleColorState(
            BodyViewModel(getHostContext().applicationContext as Application),
            lifecycleOwner.lifecycleScope,
            selectedHair = HairStylePagingProvider.asHairBean(searchMaterial)
        )
    }

    override fun getTitle(): String = getHostContext().getString(adaptiveSource.getLayoutKey())

    override fun getCurrentSession(): HairStyleEditor? = super.getCurrentSession() as? HairStyleEditor

    override fun createSession(): HairStyleEditor =
        HairStyleEditor(lifecycleOwner.lifecycleScope, proxy).also { it.bindStyleState(colorState) }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        getCurrentSession()?.let { editor ->
            // The hair layer's pinch and corner drag read the raw touch; one-finger drags move the
            // hair or brush the mask; the canvas keeps its own pinch.
            editor.onTouchConsumed(event)
            dispatchDrag(editor, event)
        }
        return super.onTouchEvent(event)
    }

    override fun onHostAttached(session: BaseSession?) {
        super.onHostAttached(session)
        // The head's undo and redo buttons follow the editor's history.
        if (session is HairStyleEditor) observeStateChanges(session.getEnabledState(), session.getVisibleState())
    }

    // Undo (the head's next button) and redo (its select button) step the session's history.
    override fun onSecondaryAction() {
        lifecycleOwner.lifecycleScope.launch { getCurrentSession()?.undo() }
    }

    override fun onContentReady() {
        lifecycleOwner.lifecycleScope.launch { getCurrentSession()?.redo() }
    }

    @Composable
    override fun ControllerContent(adaptiveUiValues: Int) {
        val state = colorState.prepare()
        val editor = remember { getCurrentSession() } ?: return
        RegisterNetworkListening(state.hairController)
        // Finds the face and hair on the picture; after it, the hair the page was opened with is selected.
        LaunchedEffect(editor) { state.detectFace(editor, editor.canvasView.getCurrentDrawable()) }
        CollectMask(state, editor) { cache, key -> editor.loadMaskForKey(cache, key) }
        CollectColor(state.colorController, editor) { editor.updateBrushSettings(it) }
        CollectHair(state.hairController, editor) { editor.applyHairBean(it) }
        CollectMeshData(state, editor) { editor.applyMaskMatrix(it) }
        CollectNoFace(state, editor) { noFace ->
            rootBinding.tvNotDetect.visibility = if (noFace) View.VISIBLE else View.GONE
        }
        if (WindowMode.Companion.getWPA(adaptiveUiValues)) {
            // The landscape panel fills the side it is given.
            ConstraintLayout(modifier = Modifier.fillMaxSize()) { HairstyleLandscapeContent(state) }
        } else {
            HairstyleContentPortrait(state)
        }
    }

    /**
     * Paid hair or colours are kept only for members or once the unlock dialog succeeds; otherwise
     * the tool stays open and nothing is applied.
     */
    override fun confirm() {
        val editor = getCurrentSession() ?: return super.confirm()
        lifecycleOwner.lifecycleScope.launch {
            if (editor.tryDetectFace() && !VipManager.getInstance().isVip()) {
                val activity = getHostContext() as? ComponentActivity ?: return@launch
                if (!UnlockHelper.getInstance().awaitUnlockDialog(activity)) return@launch
            }
            MessageBus.INSTANCE.showLoad(null, false)
            try {
                val bitmap = withContext(Dispatchers.IO) {
                    BeautifyOperateStack.getInstance().pushOperate(proxy)
                    editor.renderHairBitmap(editor.buildRenderParams())
                }
                if (bitmap != null) proxy.setDrawable(ImageWrapper.fromBitmap(bitmap))
            } finally {
                MessageBus.INSTANCE.hideLoad()
            }
            super.confirm()
        }
    }
}
