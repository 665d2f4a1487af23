package com.ralbenex.bodybeautify.controller.hairstyle.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import com.ralbenex.bodybeautify.controller.hairstyle.data.HairRemoteMediator
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.database.bean.HairBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import unnamed.BitmapCache
import unnamed.ColorInput
import unnamed.DebugLog
import unnamed.HairColorState
import unnamed.HairstyleState

@Composable
fun CollectMask(state: HairstyleColorState, key: Any?, onMask: suspend (BitmapCache, String) -> Unit) {
    LaunchedEffect(key) {
        state.stackController.maskUpdates().collect {
            // The bitmap cache is read at each emission, not captured once, so the mask pairs with
            // the current cache.
            onMask(state.cacheModel.currentBitmapCache(), it)
        }
    }
}

@Composable
fun CollectColor(state: HairColorState, key: Any?, onInput: suspend (ColorInput) -> Unit) {
    LaunchedEffect(key) {
        state.colorInputFlow.collect {
            onInput(it)
        }
    }
}

@Composable
fun CollectHair(state: HairstyleState, key: Any?, onHair: suspend (HairBean) -> Unit) {
    LaunchedEffect(key) {
        // collectLatest cancels an onHair call still running when a newer selection arrives, so
        // only the latest hair finishes.
        state.selectedHairStateFlow.collectLatest(onHair)
    }
}

@Composable
fun CollectNoFace(state: HairstyleColorState, key: Any?, onNoFace: suspend (Boolean) -> Unit) {
    LaunchedEffect(key) {
        // An unfinished onNoFace is cancelled by a newer value, and each call runs on the main
        // thread.
        state.emitFlow.collectLatest {
            withContext(Dispatchers.Main) {
                onNoFace(it)
            }
        }
    }
}

@Composable
fun CollectHorizontalMirroring(state: HairstyleColorState, key: Any?, onMirroring: suspend (Boolean) -> Unit) {
    LaunchedEffect(key) {
        state.hairController.pendingFlow.collect {
            onMirroring(it)
        }
    }
}

@Composable
fun CollectMeshData(state: HairstyleColorState, key: Any?, onMeshData: suspend (FloatArray) -> Unit) {
    LaunchedEffect(key) {
        state.hairController.tagFlow.map {
            // A failed load turns into an empty array so one bad tag does not end collection.
            // Cancellation is rethrown so the effect still stops when its key changes or it leaves
            // composition.
            try {
                state.loadFloatArray(it)
            } catch (e: Exception) {
                if (e is CancellationException) {
                    throw e
                }
                FloatArray(0)
            }
        }.collect(onMeshData)
    }
}

@Composable
fun RegisterNetworkListening(state: HairstyleState) {
    DisposableEffect(state) {
        DebugLog.log("test_", "RegisterNetworkListening")
        if (HairRemoteMediator.needUpdate()) {
            DebugLog.log("test_", "RegisterNetworkListening needUpdate")
            // Refresh once the network comes back, as long as an update is still needed
            val listener = object : NetworkUtils.OnNetworkStatusChangedListener {
                override fun onConnected(networkType: NetworkUtils.NetworkType?) {
                    DebugLog.log("test_", "onConnected", networkType)
                    // The listener removes itself once no update is needed. onDispose still
                    // removes it when the effect leaves composition.
                    if (HairRemoteMediator.needUpdate()) {
                        state.refresh()
                    } else {
                        NetworkUtils.unregisterListener(this)
                    }
                }

                override fun onDisconnected() {
                    if (!HairRemoteMediator.needUpdate()) {
                        NetworkUtils.unregisterListener(this)
                    }
                }
            }
            NetworkUtils.registerListener(listener)
            onDispose {
                NetworkUtils.unregisterListener(listener)
            }
        } else {
            // DisposableEffect must end with onDispose even when nothing was registered.
            onDispose {}
        }
    }
}
