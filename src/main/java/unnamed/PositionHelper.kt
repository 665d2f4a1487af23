/*
 * Moves an image's transform matrix to requested positions, either at once or through an
 * animation. Callers post requests to a StateFlow through setAnimationState, and snap requests are
 * also written to the matrix right away. startCollecting, on the Android main UI dispatcher,
 * samples that flow and passes the latest request to updateState. updateState reads the current
 * position from the matrix, resolves a target (either the request's own target or the transform
 * from matrixSetter), and then either applies it or animates it. During an animation, each frame
 * is written to the matrix and onPositionChanged is called. A new request cancels the running one,
 * and the next animation can continue from the unfinished state.
 */
package unnamed

import android.graphics.Matrix
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.isFinished
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.withContext

/**
 * 画像の位置制御（スナップ、センタリング）と
 * アニメーションフローの管理を担うヘルパークラス
 */
class PositionHelper(
    private val matrixProvider: () -> ObservableMatrix,
    private val sizeProvider: () -> IntSize,
    private val onPositionChanged: () -> Unit,
    private val matrixSetter: (Matrix) -> Unit,
) {
    companion object {
        /**
         * Log tag passed to every LogUtils call in this class.
         */
        const val TAG = "PositionHelper"
    }

    /**
     * Four-float buffer shared by every fromMatrix call in computePosition and resolveTarget, so
     * those calls must not overlap.
     */
    private val scratchValues = FloatArray(4)

    // --- アニメーション ---
    private val animationStateFlow = MutableStateFlow<AnimationRequest>(
        PositionAnimationRequest(
            0L,
            AnimationState2(Offset.Zero, 1f, 0f),
            AnimationState2(Offset.Zero, 1f, 0f)
        )
    )

    /**
     * アニメーションリクエストを定義する sealed class
     */
    sealed class AnimationRequest {
        /** リクエストの一意なID */
        abstract val id: Long

        /** 即座に状態を適用するフラグ */
        abstract val snap: Boolean
    }

    /**
     * 停止リクエストを表すクラス
     */
    class StopRequest : AnimationRequest() {
        /**
         * Every StopRequest has id 0. StopRequest is not a data class, so each new instance
         * differs from the flow's current value and is emitted.
         */
        override val id: Long = 0L
        /**
         * Because snap is true, setAnimationState still calls onPositionChanged for a stop.
         * Posting a stop cancels any running animation through collectLatest, and updateState then
         * returns without doing anything.
         */
        override val snap: Boolean = true
    }

    /**
     * 指定した位置へのアニメーションを要求するクラス
     *
     * @property currentPosition 開始位置
     * @property targetPosition 目標位置
     */
    data class PositionAnimationRequest(
        override val id: Long,
        val currentPosition: AnimationState2,
        val targetPosition: AnimationState2,
        override val snap: Boolean = false,
    ) : AnimationRequest()

    /**
     * 画像を中央に配置するアニメーションを要求するクラス
     */
    data class CenterAnimationRequest(
        override val id: Long,
        override val snap: Boolean = false
    ) : AnimationRequest()

    // ----- パブリック API -----

    /**
     * アニメーション状態の監視を開始する
     *
     * リクエストは [updateState] で順に処理される
     *
     * 直列処理は sample => `collectLatest` で担保する
     */
    suspend fun startCollecting() = withContext(AndroidUiDispatcher.Main) {
        // Flow の初期値を現在の位置にしておく
        val position = getPosition()
        /**
         * Uses the current position as both start and target, with the matrix version as the id,
         * so the first emitted value asks for no movement.
         */
        animationStateFlow.value =
            PositionAnimationRequest(getMatrix().getVersion(), position, position)

        val vectorConverter = AnimationState2.vectorConverter
        /**
         * Holds the animation state across collector runs. It is cleared only when updateState
         * finishes normally, so a cancelled animation leaves its state here.
         */
        val animationState = Ref<AnimationState<AnimationState2, AnimationVector4D>>()
        /**
         * sample(10) passes on only the latest request in each 10 ms window. collectLatest cancels
         * the updateState still running for an earlier request.
         */
        animationStateFlow
            .sample(10)
            .collectLatest {
                LogUtils.d(TAG, "collectPosition: animationState=$it")
                // If a newer request cancels this call, the reset below is skipped, so the next
                // animateTo sees the unfinished state.
                updateState(it, animationState, vectorConverter)
                // アニメーション状態をリセットする
                animationState.value = null
            }
    }

    // ----- アニメーション操作 -----

    /**
     * 指定した状態にアニメーションさせる
     *
     * @param start 開始状態
     * @param target 目標状態
     * @param packedSize 画像のサイズ
     * @param animationState アニメーション状態の参照
     * @param vectorConverter ベクトル変換器
     */
    private suspend fun animateTo(
        start: AnimationState2,
        target: AnimationState2,
        packedSize: IntSize,
        animationState: Ref<AnimationState<AnimationState2, AnimationVector4D>>,
        vectorConverter: TwoWayConverter<AnimationState2, AnimationVector4D>
    ) {
        // アニメーション状態の初期化
        val startState = animationState.value?.let { state ->
            // 続きからアニメーションさせたいとき
            if (state.isFinished) {
                // A finished state is dropped, so a fresh state starting at start is created.
                null
            } else {
                // Reuses the state of the animation a newer request cancelled, so motion goes on
                // from where that animation stopped.
                state
            }
        } ?: run {
            // 最初からアニメーションさせたいとき
            AnimationState(vectorConverter, start)
        }
        // A fresh state holds exactly start, which gives false here. A reused state usually sits
        // elsewhere, which gives true, so animateTo keeps the previous state's frame timing
        // instead of starting in a new frame.
        val sequentialAnimation = startState.value != start

        // バージョン管理
        var currentVersion = getMatrix().getVersion()
        // 最終版の管理
        animationState.value = startState
        // アニメーション開始
        startState.animateTo(
            target,
            sequentialAnimation = sequentialAnimation
        ) {
            // Runs once per animation frame.
            val matrix: ObservableMatrix = getMatrix()
            // 外部でマトリックスが変更されていたら、このフレームの位置は適用しない
            if (matrix.getVersion() != currentVersion) {
                LogUtils.w(TAG, "collectPosition: Matrix changed externally, stopping animation.")
                // This skips only the current frame. currentVersion stays at its old value, so
                // later frames are skipped too while the matrix version keeps differing.
                return@animateTo
            }
            // Writes the frame's value into the live matrix.
            AnimationState2.applyTo(matrix, value, packedSize)
            // きっかけは何にせよ、マトリックスは編集されているのでバージョン更新
            currentVersion = matrix.getVersion()
            // Called after each applied frame, so listeners see every step.
            onPositionChanged()
        }
    }

    // ----- 状態アクセス -----

    /**
     * 現在の画像位置・スケール・回転などのアニメーション状態を取得する
     */
    fun getPosition(
        packedSize: IntSize = getPackedSize()
    ): AnimationState2 = computePosition(getMatrix(), packedSize)

    /**
     * 画像のマトリックスを取得する
     */
    fun getMatrix() = matrixProvider()

    /**
     * 画像のサイズを取得する
     */
    fun getPackedSize(): IntSize = sizeProvider()

    /**
     * マトリックスを状態値へ反映する
     *
     * @param matrix 反映するマトリックス
     * @param packedSize ビューポート・画像サイズ
     */
    fun computePosition(
        matrix: Matrix = getMatrix(),
        packedSize: IntSize = getPackedSize()
    ): AnimationState2 = AnimationState2.fromMatrix(matrix, packedSize, scratchValues)

    // ----- 状態更新・特殊遷移 -----

    /**
     * アニメーション状態を更新処理のメインエントリーポイント
     * アニメーション実行しない選択を含む
     *
     * アニメーション実行中なら、ここで `animateTo()` を呼び出して同じ `animationState` をアニメーションさせ続ける
     *
     * @param request アニメーションリクエスト
     * @param animationState アニメーション状態の参照（アニメーションの始点・終点を保持）
     * @param vectorConverter ベクトル変換器
     */
    private suspend fun updateState(
        request: AnimationRequest,
        animationState: Ref<AnimationState<AnimationState2, AnimationVector4D>>,
        vectorConverter: TwoWayConverter<AnimationState2, AnimationVector4D>
    ) {
        // アニメーションを始めないもの
        if (request is StopRequest) return

        // 共通項
        val packedSize = getPackedSize()
        // 現在の位置
        val currentPosition = getPosition(packedSize)
        // 目標位置（実現する位置）
        val targetPosition = resolveTarget(request, packedSize) ?: return
        // 目標位置で終了した後の位置
        val resultPosition = currentPosition.mergeWith(targetPosition)

        // 現在位置からの変化がなければ、何もしない
        if (currentPosition == resultPosition) {
            // When nothing would change, the matrix is left untouched and onPositionChanged is not
            // called.
            return
        }

        // setAnimationState has already written a snap request to the matrix. If the matrix still
        // holds it, the equality check above ends the call. Otherwise applyPosition writes it
        // again without animation.
        if (request.snap) {
            // アニメーションを行わないもの
            applyPosition(resultPosition, packedSize)
        } else {
            // アニメーションを行うもの
            animateTo(
                currentPosition,
                resultPosition,
                packedSize,
                animationState,
                vectorConverter
            )
        }
    }

    /**
     * 指定座標を直接適用する（アニメーション無し）
     *
     * @param position 適用する位置
     * @param packedSize 画像のサイズ
     */
    fun applyPosition(
        position: AnimationState2,
        packedSize: IntSize
    ) {
        // Matrixを `position` に書き換え
        AnimationState2.applyTo(getMatrix(), position, packedSize)
        // Notifies the listener after the direct write, just as each animation frame does.
        onPositionChanged()
    }

    /**
     * リクエストから目標とする [AnimationState2] を解決する
     *
     * @param request アニメーションリクエスト
     * @param packedSize 画像のサイズ
     * @return 解決された目標位置、または null（リクエストが無効な場合）
     */
    fun resolveTarget(
        request: AnimationRequest,
        packedSize: IntSize
    ): AnimationState2? = when (request) {
        is PositionAnimationRequest -> request.targetPosition

        is CenterAnimationRequest -> {
            // 中央配置のマトリックスを作成
            val matrix = Matrix()
            // A new Matrix starts as identity. matrixSetter fills it, so the live matrix is not
            // changed while the target is resolved.
            matrixSetter(matrix)

            // Converts the built transform with the same size and buffer that computePosition
            // uses, so it can be compared with the current position.
            AnimationState2.fromMatrix(matrix, packedSize, scratchValues)
        }

        else -> null
    }

    // ----- イベントハンドラ -----

    /**
     * 渡されたリクエストを受け取り、次のアニメーションを設定する
     *
     * このメソッドは、[startCollecting] メソッドでStateFlowを監視しているため
     * [AnimationRequest] をセットすれば、自動的に [updateState] が呼び出されるので
     * 外部からは [setAnimationState] を呼び出すだけでよい
     *
     * @param request アニメーションリクエスト
     */
    fun setAnimationState(
        request: AnimationRequest
    ) {
        LogUtils.d(TAG, "setAnimateState: animationState=$request")
        // StateFlow drops a value equal to its current one, so posting an identical
        // PositionAnimationRequest or CenterAnimationRequest (same id and fields) starts nothing
        // new.
        animationStateFlow.value = request

        // スナップが必要な場合は即座に座標へ適用する
        if (request.snap) {
            // The when covers every subclass of the sealed class.
            when (request) {
                // それぞれのリクエストと適用メソッドは一対一の対応
                is StopRequest -> {
                    // 何もしない
                }

                is PositionAnimationRequest -> {
                    // Applies the target straight to the live matrix. The collector then sees the
                    // matrix already at the target.
                    val matrix: ObservableMatrix = getMatrix()
                    // 現在のサイズを取得
                    val packedSize = getPackedSize()
                    // 現在のマトリックスをターゲット位置に適用
                    AnimationState2.applyTo(matrix, request.targetPosition, packedSize)
                }

                is CenterAnimationRequest -> {
                    // 中央配置のマトリックスを現在のマトリックスに適用
                    matrixSetter(getMatrix())
                }
            }
            // 画像の変換状態が変化する可能性があるため、変換状態を最新化する処理を行う
            onPositionChanged()
        }
    }
}
