/*
 * Holds the state behind an image export screen. One UnlockCacheStrategy is built with this view
 * model as its ParameterProvider, and four option handlers are built on it. One transcoder factory
 * feeds both the size-estimate flow and the ExportHandle. applyRequest binds the saved request to
 * every collaborator, and updateVipState pushes VIP changes to the four option handlers.
 * parameter() folds each handler's defaults into one ContentScope that persists between calls.
 */
package com.ralbenex.exporter.fragment.export

import android.app.Application

import androidx.annotation.MainThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle

import com.ralbenex.exporter.fragment.export.request.ImageExportRequest

import kotlinx.coroutines.flow.Flow

import unnamed.ContentScope
import unnamed.ImageTranscoder
import unnamed.FileSizeState
import unnamed.FormatSetting
import unnamed.ParameterProvider
import unnamed.QualityOption
import unnamed.SizeEstimator
import unnamed.SizeSelectorController
import unnamed.UnlockCacheStrategy
import unnamed.VipManager
import unnamed.WatermarkParameterState

internal class ExportImageViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application), ParameterProvider {


    /**
     * Receives this view model as ParameterProvider, so it can call parameter() back; the four
     * handlers below all share this one instance.
     */
    private val requestHandler = UnlockCacheStrategy(this)
    private val watermarkHandler = FormatSetting(requestHandler)
    private val resolutionHandler = SizeSelectorController(requestHandler)
    private val qualityHandler = QualityOption(requestHandler)
    private val formatHandler = WatermarkParameterState(requestHandler)

    /**
     * A single factory instance is shared by eventSource and exportHandle, so estimates and export
     * draw on the same source.
     */
    private val dataSource = ImageTranscoder.FormatTranscoderFactory(application)
    private val eventSource = SizeEstimator(dataSource, this)
    private val exportHandle = ExportHandle(application, dataSource, requestHandler)

    /**
     * Starts empty and is replaced on every parameter() call, so each call builds on the previous
     * result rather than a fresh scope.
     */
    private var parameters: ContentScope = ContentScope()

    internal fun observeEvents(): Flow<FileSizeState> {
        return eventSource.getEstimates()
    }

    internal fun getExportHandle(): ExportHandle {
        return exportHandle
    }

    internal fun getWatermarkHandler(): FormatSetting {
        return watermarkHandler
    }

    internal fun getQualityHandler(): QualityOption {
        return qualityHandler
    }

    internal fun getResolutionHandler(): SizeSelectorController {
        return resolutionHandler
    }

    internal fun getFormatHandler(): WatermarkParameterState {
        return formatHandler
    }

    override fun parameter(): ContentScope {
        // Each handler receives the scope returned by the previous one, so later handlers see and
        // may override earlier changes.
        parameters = watermarkHandler.applyDefault(parameters)
        parameters = resolutionHandler.applyDefault(parameters)
        parameters = qualityHandler.applyDefault(parameters)
        parameters = formatHandler.applyDefault(parameters)
        return parameters
    }

    /**
     * Null means no VIP state has been pushed yet, so the first updateVipState call always
     * notifies the handlers.
     */
    private var lastVipState: Boolean? = null

    // 更新 Vip 状态
    internal fun updateVipState(): Boolean {
        val isVip = VipManager.getInstance().isVip()
        // Returns false when the VIP state is unchanged since the last push, so callers can tell
        // whether the handlers were notified.
        if (lastVipState == isVip) {
            return false
        }

        watermarkHandler.onLockChanged(isVip)
        resolutionHandler.onLockChanged(isVip)
        qualityHandler.onLockChanged(isVip)
        formatHandler.onLockChanged(isVip)
        // Recorded only after all four handlers are notified.
        lastVipState = isVip
        return true
    }

    // 应用参数
    @MainThread
    internal fun applyRequest(): Boolean {
        // With no saved "request" entry nothing is bound and false is returned.
        val request = savedStateHandle.get<ImageExportRequest>("request") ?: return false
        // The shared requestHandler is bound before the handlers built on it; eventSource and
        // exportHandle follow last.
        requestHandler.onBind(request, savedStateHandle)
        watermarkHandler.onBind(request, savedStateHandle)
        resolutionHandler.onBind(request, savedStateHandle)
        qualityHandler.onBind(request, savedStateHandle)
        formatHandler.onBind(request, savedStateHandle)

        eventSource.onBind(request, savedStateHandle)
        exportHandle.onBind(request, savedStateHandle)

        return true
    }
}
