/*
 * A Slider whose touch handling moves the value relative to the finger. Horizontal movement is
 * added up and turned into whole value steps at pixelsPerProgress pixels per unit, so a tap does
 * not make the thumb jump. The add*Listener overrides store only the last listener given and do
 * not pass it on to Slider. onTouchEvent calls the stored listeners itself: start on down, change
 * on each step, stop on up or cancel.
 */
package `is`.xyz.mpv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.Slider

import kotlin.math.roundToInt

/**
 * A custom SeekBar with configurable drag sensitivity
 */
class MPVSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : Slider(context, attrs) {

    /** Number of pixels required to move the progress by 1 unit. */
    var pixelsPerProgress = 0f

    private var onChangeListener: OnChangeListener? = null
    private var onSliderTouchListener: OnSliderTouchListener? = null
    
    init {
        setLabelBehavior(LabelFormatter.LABEL_GONE)
        // By default the finger must travel 8 pixels to change the value by one.
        pixelsPerProgress = 8F
    }

    override fun addOnChangeListener(listener: OnChangeListener) {
        onChangeListener = listener
    }

    override fun addOnSliderTouchListener(listener: OnSliderTouchListener) {
        onSliderTouchListener = listener
    }

    /**
     * Set the sensitivity of the seek bar.
     * @param pixels Number of pixels required to move the progress by 1 unit.
     */
    fun setSensitivity(pixels: Float) {
        pixelsPerProgress = pixels
    }

    private var isDragging = false
    private var lastTouchX = 0f
    private var accumulatedDelta = 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled bar returns false, so the event is not consumed here.
        if (!isEnabled) return false

        // 阻止父容器拦截触摸事件
        parent?.requestDisallowInterceptTouchEvent(true)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Down only records the starting point and leaves the value unchanged.
                lastTouchX = event.x
                accumulatedDelta = 0f
                isDragging = true
                // 使用原生Slider的触摸开始回调
                onSliderTouchListener?.onStartTrackingTouch(this)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves that arrive without a preceding down are consumed and ignored.
                if (!isDragging) return true
                
                // 计算距离
                val delta = event.x - lastTouchX
                lastTouchX = event.x
                
                accumulatedDelta += delta
                // For example, with 8 pixels per unit, an accumulated 13 pixels gives 1.625, which
                // rounds to 2. Subtracting 16 then leaves -3 carried into the next move.
                val progressDelta = (accumulatedDelta / pixelsPerProgress).roundToInt()
                if(progressDelta != 0) {
                    val prevProgress = value
                    // 直接设置Slider的值
                    val newValue = (prevProgress + progressDelta).coerceIn(0f, valueTo)
                    value = newValue
                    // 主动触发值变化回调
                    onChangeListener?.onValueChange(this, newValue, true)
                    // Only the pixels used up by whole steps are removed, so slow drags still
                    // build up to a step.
                    accumulatedDelta -= progressDelta * pixelsPerProgress
                }

                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Ends the drag, gives touch handling back to the parent and reports the stop.
                isDragging = false
                // 恢复父容器拦截触摸事件
                parent?.requestDisallowInterceptTouchEvent(false)
                // 触摸结束回调
                onSliderTouchListener?.onStopTrackingTouch(this)
                return true
            }
            else -> return true
        }

    }
}
