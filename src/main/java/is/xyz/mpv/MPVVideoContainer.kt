/*
 * Holds zoom and pan state for the video SurfaceView and applies it as view scale and translation
 * about the container's centre. pan and zoom update and clamp that state, then call
 * applyTransform. applyTransform has no effect until setSurfaceView has run and the container has
 * a size. Pan is stored as a fraction of the container, so translation follows its current width
 * and height. setGesture must run before resetTransform, which reports leaving zoom back to
 * TouchGestures.
 */
package `is`.xyz.mpv

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceView
import android.widget.FrameLayout
import kotlin.math.max

@SuppressLint("ClickableViewAccessibility")
class MPVVideoContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * lateinit, so resetTransform throws if setGesture has not been called first.
     */
    private lateinit var touchGestures: TouchGestures

    private var surfaceView: SurfaceView? = null

    // 当前变换状态
    var currentZoom = 1f ; private set    // 缩放比例 (1.0 = 原始大小)
    var currentPanX = 0f ; private set    // X轴平移量（相对于视图宽度的比例）
    var currentPanY = 0f ; private set    // Y轴平移量（相对于视图高度的比例）
    private val TAG = "MPVVideoContainer"
    /**
     * Unzoomed size of the shown video in pixels; pan uses these to bound how far the zoomed
     * picture may move.
     */
    var displayWidth = 0f
    var displayHeight = 0f


    /**
     * 设置SurfaceView引用
     */
    fun setSurfaceView(view: SurfaceView) {
        surfaceView = view
    }

    /**
     * 应用当前变换状态到SurfaceView
     */
    private fun applyTransform() {
        surfaceView?.apply {
            // 获取容器的尺寸
            val width = this@MPVVideoContainer.width.toFloat()
            // A container not yet laid out has zero size, so the block returns early and leaves
            // scale untouched; state is kept for the next call.
            val height = this@MPVVideoContainer.height.toFloat()

            // 确保有有效尺寸
            if (width <= 0 || height <= 0) return@apply

            // 设置缩放中心为视图中心
            pivotX = width / 2f
            pivotY = height / 2f

            // 应用缩放
            scaleX = currentZoom
            scaleY = currentZoom

            // 计算实际平移量 (比例 × 视图尺寸)
            val translationX = currentPanX * width
            val translationY = currentPanY * height

            // 应用平移
            this.translationX = translationX
            this.translationY = translationY

            Log.d(TAG, "applyTransform: currentZoom=$currentZoom, currentPanX=$currentPanX, currentPanY=$currentPanY")
        }
    }

    /**
     * Fractions become percents, so a panX of 0.25 reads as 25.0.
     */
    fun getCurrentPanPercent(): Pair<Float, Float> {
        return Pair(currentPanX * 100, currentPanY * 100)
    }


    /**
     * Truncates rather than rounds: a zoom of 1.499 gives 149.
     */
    fun getCurrentZoomPercent(): Int{
        return (currentZoom*100).toInt()
    }

    /**
     * 平移视频（支持手势和编程调用）
     * @param dx X轴方向平移量 (相对于视图宽度的比例)
     * @param dy Y轴方向平移量 (相对于视图高度的比例)
     * @param isDragGesture 是否来自拖动手势
     */
    fun pan(dx: Float, dy: Float, isDragGesture: Boolean = false, width: Float, height: Float) {
        Log.d(TAG, "Pan请求: dx=$dx, dy=$dy, currentZoom=$currentZoom, isDrag=$isDragGesture")
        // At zoom 1 or below nothing lies off screen, so any leftover pan is cleared instead of
        // moved.
        if (currentZoom <= 1) {
            Log.d(TAG, "Pan拒绝: 当前缩放比例太小 ($currentZoom)")
            // 重置平移状态
            if (currentPanX != 0f || currentPanY != 0f) {
                currentPanX = 0f
                currentPanY = 0f
                applyTransform()
            }
            return
        }
        currentPanX += dx
        currentPanY += dy
        // With a 1000 px container showing 1000 px of video at zoom 2, the overflow is 1000 px,
        // half is 500, so pan is held within ±0.5. A video no larger than the container gives 0
        // and pins pan at centre.
        val offsetWidth = displayWidth*currentZoom - width
        val offsetHeight = displayHeight*currentZoom - height
        val offsetX = max(offsetWidth / 2, 0f) / width
        val offsetY = max(offsetHeight / 2, 0f) / height
        Log.d(TAG, "offsetX:$offsetX,offsetY:$offsetY")
        currentPanX = currentPanX.coerceIn(-offsetX, offsetX)
        currentPanY = currentPanY.coerceIn(-offsetY, offsetY)

        Log.d(TAG, "Pan执行: dx=$dx, dy=$dy, currentPanX=$currentPanX, currentPanY=$currentPanY")
        applyTransform()
    }

    /**
     * 缩放视频（支持手势和编程调用）
     * @param scaleFactor 缩放因子（与当前缩放比例相乘）
     * @param isPinchGesture 是否为捏合手势
     */
    fun zoom(scaleFactor: Float, isPinchGesture: Boolean = false) {
        // The new zoom is the old one times the factor, capped to 0.5–5.0, so 4.0 × 1.5 gives 5.0.
        val oldZoom = currentZoom

        // 计算新的缩放比例（限制在0.5-5倍之间）
        currentZoom = (currentZoom * scaleFactor).coerceIn(0.5f, 5.0f)

        // 根据缩放比例调整平移边界
        if (currentZoom < 1.05f) {
            // 如果缩小到接近原始大小，重置平移
            currentPanX = 0f
            currentPanY = 0f
        } else {
            // 根据缩放比例计算平移边界
            val maxPan = (currentZoom - 1) / 2f

            // 限制平移范围
            currentPanX = currentPanX.coerceIn(-maxPan, maxPan)
            // Derived from zoom alone: at zoom 3 pan may reach ±1.0 of the container's width or
            // height.
            currentPanY = currentPanY.coerceIn(-maxPan, maxPan)
        }

        // 只有在缩放状态变化时才更新变换
        if (currentZoom != oldZoom) {
            // A factor that leaves zoom unchanged, such as 1.0 or pushing past the 5.0 cap, skips
            // applyTransform.
            applyTransform()
        }
    }

    /**
     * 重置所有变换
     */
    fun resetTransform() {
        currentZoom = 1f
        currentPanX = 0f
        currentPanY = 0f
        applyTransform()

        // 更新缩放状态（重置时退出缩放状态）
        touchGestures.setVideoZoomState(false)
    }

    /**
     * 直接设置变换参数（用于恢复状态等场景）
     * @param zoom 缩放比例
     * @param panX X轴平移比例
     * @param panY Y轴平移比例
     */
    fun setTransform(zoom: Float, panX: Float, panY: Float) {
        // Values are applied as given, with none of the clamping that pan and zoom perform.
        currentZoom = zoom
        currentPanX = panX
        currentPanY = panY
        applyTransform()
    }

    fun setGesture(gestures: TouchGestures) {
        touchGestures = gestures
    }

}
