/*
 * Lays out a horizontal row of tinted, rounded buttons from a list of ButtonConfig values, reusing
 * child views across calls. setButtons adds views taken from the pool (or newly built) when the
 * list grows, and marks surplus children GONE when it shrinks. It then restyles every child up to
 * the list's size, by index. setMaxButtonCount fills the button and drawable pools ahead of time,
 * so later setButtons calls need not construct views.
 */
package `is`.xyz.mpv

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.ThemeUtils

import `is`.xyz.mpv.utils.CommonUtils

class HorizontalButtonGroupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // 按钮间距（初始值为dp，初始化时换算为像素）
    private var buttonSpacing = 8

    // 定义按钮样式配置
    data class ButtonConfig(
        val text: String,
        val radius: Float = 4F, // dp
        val onClick: (() -> Unit)? = null
    )

    // 存储当前配置
    private var currentConfigs: List<ButtonConfig> = emptyList()

    // 按钮池和背景池
    private val buttonPool = mutableListOf<Button>()
    /**
     * Drawables are taken from here only for buttons whose background is not already a
     * GradientDrawable.
     */
    private val drawablePool = mutableListOf<GradientDrawable>()

    // 已预先创建的按钮数量
    private var maxButtonCount = 0

    init {
        orientation = HORIZONTAL
        // Converts the 8 dp default to pixels once, giving 16 px at density 2.0; setButtonSpacing
        // later stores pixels directly. A new spacing reaches only buttons styled after the
        // change.
        buttonSpacing = (buttonSpacing * resources.displayMetrics.density).toInt()
        gravity = Gravity.START
        clipChildren = false
    }

    // 设置按钮间距
    fun setButtonSpacing(spacingDp: Int) {
        buttonSpacing = (spacingDp * resources.displayMetrics.density).toInt()
    }

    /**
     * Builds a detached button with every minimum size cleared, so 12sp text with 8 dp side and 4
     * dp vertical padding sets its size rather than the default button height.
     */
    private fun createButton(): Button {
        return Button(context).apply {
            // 移除默认最小尺寸限制
            minHeight = 0
            minWidth = 0
            minimumHeight = 0
            minimumWidth = 0

            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,  // 宽度自适应内容
                LayoutParams.WRAP_CONTENT
            )
            // 设置内边距
            val padding = 8F
            val paddingVertical = 4
            val scale = resources.displayMetrics.density
            setPadding(
                (padding * scale).toInt(), (paddingVertical * scale).toInt(),
                (padding * scale).toInt(), (paddingVertical * scale).toInt()
            )
        }
    }

    private fun createDrawable(): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
        }
    }

    // 从池中获取按钮
    private fun getButtonFromPool(): Button {
        // Takes from the end of the list so removal shifts nothing; an empty pool falls back to
        // createButton.
        return if (buttonPool.isNotEmpty()) {
            buttonPool.removeAt(buttonPool.size - 1)
        } else {
            createButton()
        }
    }

    // 从池中获取背景
    private fun getDrawableFromPool(): GradientDrawable {
        return if (drawablePool.isNotEmpty()) {
            drawablePool.removeAt(drawablePool.size - 1)
        } else {
            createDrawable()
        }
    }

    // 更新按钮样式
    private fun updateButtonStyle(button: Button, config: ButtonConfig, index: Int) {
        // A button restyled a second time keeps and repaints its own GradientDrawable, so only its
        // first styling draws from drawablePool.
        val drawable = (button.background as? GradientDrawable) ?: getDrawableFromPool()
        // 背景和文字颜色
        val color = ThemeUtils.getThemeAttrColor(context, R.attr.colorPrimary)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Alpha 51 of 255 gives the 20% fill; for a primary colour 0xFF2196F3 the background
        // becomes 0x332196F3 while the text keeps full opacity.
        val transparentColor = Color.argb(51, red, green, blue)
        drawable.setColor(transparentColor) // 20%透明度的背景
        drawable.cornerRadius = CommonUtils.dp2px(context, config.radius).toFloat()
        button.background = drawable
        button.setTextColor(color) // 文字颜色与指定颜色一致

        // 文本和大小
        button.text = config.text
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)

        // 点击事件
        button.setOnClickListener { config.onClick?.invoke() }

        // 更新间距
        val params = button.layoutParams as LayoutParams
        // Only the last configured button gets no end margin, so spacing appears between buttons
        // and not after the row.
        params.marginEnd = if (index < currentConfigs.size - 1) buttonSpacing else 0
        button.layoutParams = params
    }

    // 设置按钮
    fun setButtons(configs: List<ButtonConfig>) {
        // Must be assigned before the styling loop, because updateButtonStyle reads
        // currentConfigs.size to find the last button.
        currentConfigs = configs.toList()  // 创建副本防止外部修改

        // 调整按钮数量
        val newCount = configs.size
        val currentCount = childCount

        // childCount includes hidden children: with 5 children and 3 configs, children 3 and 4 go
        // GONE; a later call with 4 configs adds nothing and re-shows child 3.
        if (newCount > currentCount) {
            // 添加新按钮
            repeat(newCount - currentCount) {
                val button = getButtonFromPool()
                addView(button)
            }
        } else if (newCount < currentCount) {
            // 隐藏多余按钮
            for (i in newCount until currentCount) {
                getChildAt(i).visibility = View.GONE
            }
        }

        // 更新所有按钮
        configs.forEachIndexed { index, config ->
            val button = getChildAt(index) as Button
            // Turning visibility back on here is what revives children hidden by an earlier,
            // shorter list.
            button.visibility = View.VISIBLE
            updateButtonStyle(button, config, index)
        }
    }

    // 初始化时预创建按钮和背景
    fun setMaxButtonCount(count: Int) {
        // maxButtonCount only grows, and each call adds just the difference, so passing 3 after 5
        // does nothing.
        if (count > maxButtonCount) {
            repeat(count - maxButtonCount) {
                buttonPool.add(createButton())
                drawablePool.add(createDrawable())
            }
            maxButtonCount = count
        }
    }
}
