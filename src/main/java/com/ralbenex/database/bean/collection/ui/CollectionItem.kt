/*
 * Provides Compose modifiers that send taps and long presses on a collection button to a
 * remembered CollectionClickState. One of them also shrinks the element and springs it back on
 * each tap. A plain icon composable is included as well. Both modifiers keep one state object per
 * composition, refresh it with the current arguments on every recomposition, and dispose of it
 * when the element leaves composition.
 */
package com.ralbenex.database.bean.collection.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.CollectionActions
import unnamed.CollectionClickState
import unnamed.CollectionListener
import unnamed.Haptics

/**
 * 收藏item的点击监听. 添加动画和震动以及缩放
 *
 * isCollected 是否已经收藏
 * data 需要被收藏的数据
 * owner 收藏owner
 */
fun <T : CollectionListener> Modifier.animateCollectionClickable(
    isCollected: Boolean,
    data: T,
    owner: CollectionActions,
    coroutineScope: CoroutineScope,
    clickHandler: (T) -> Unit,
) = composed {
    // Starts at full size. It is kept across recompositions so that a running animation is not
    // reset.
    val scaleFactor = remember { Animatable(1f) }

    val clickState = remember { CollectionClickState(isCollected, data, owner, coroutineScope, clickHandler) }
    // pointerInput(Unit) never restarts, so its handlers keep pointing at this first remembered
    // object. Calling update on every recomposition is how later arguments reach those handlers.
    clickState.update(isCollected, data, owner, coroutineScope, clickHandler)

    DisposableEffect(clickState) {
        onDispose {
            clickState.dispose()
        }
    }

    // The scale is read inside the layer block, so each animation frame only redraws the layer and
    // causes no recomposition.
    graphicsLayer {
        val scale = scaleFactor.value
        scaleX = scale
        scaleY = scale
    }.pointerInput(Unit) {
        detectTapGestures(
            onLongPress = clickState::longPress,
            onTap = {
                clickState.click(it)
                startScaleAnimation(coroutineScope, scaleFactor)
            }
        )
    }
}

// 震动后先缩小再弹回原大小
private fun startScaleAnimation(
    coroutineScope: CoroutineScope,
    scaleFactor: Animatable<Float, AnimationVector1D>,
) {
    coroutineScope.launch {
        Haptics.vibrate(100L)
        // Shrinks to 90% and then, in the same coroutine, returns to 1f once this call finishes. A
        // new tap mid-animation launches another call, which takes over the running animation.
        scaleFactor.animateTo(
            0.9f,
            animationSpec = spring(dampingRatio = 0.5f, stiffness = 1000f)
        )
        scaleFactor.animateTo(
            1f,
            animationSpec = spring(dampingRatio = 0.5f, stiffness = 1000f) // 恢复阶段的弹簧
        )
    }
}

/**
 *  默认提供的收藏按钮
 *
 *  data 需要被收藏的数据
 */
fun <T : CollectionListener> Modifier.collectionClick(
    isCollected: Boolean,
    data: T,
    owner: CollectionActions,
    coroutineScope: CoroutineScope,
    clickHandler: (T) -> Unit,
) = composed {
    val clickState = remember { CollectionClickState(isCollected, data, owner, coroutineScope, clickHandler) }
    clickState.update(isCollected, data, owner, coroutineScope, clickHandler)

    DisposableEffect(clickState) {
        onDispose {
            clickState.dispose()
        }
    }

    // The handlers are not rebuilt when arguments change. They rely on update being called on the
    // same clickState.
    pointerInput(Unit) {
        detectTapGestures(
            onLongPress = clickState::longPress,
            onTap = clickState::click
        )
    }
}


/**
 * onlyUI, 只是表示UI,
 * @param isCollected 是否已收藏, 已收藏时不可点击
 * @param onClick 处理点击事件, 该点击应该是收藏行为
 * */
@Composable
fun CollectionItem(
    modifier: Modifier = Modifier,
    isCollected: Boolean,
    onClick: () -> Unit,
) {
    // When the item is already collected, the selected icon is shown and clickable is disabled, so
    // onClick can only fire while it is uncollected.
    Image(
        painterResource(if (isCollected) R.drawable.ic_collection_selected else R.drawable.ic_collection),
        contentDescription = null,
        modifier = modifier
            .size(24.dp)
            .clickable(enabled = !isCollected, onClick = onClick)
    )

}
