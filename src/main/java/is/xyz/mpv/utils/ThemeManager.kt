/*
 * Stores the day/night mode and the accent color choice in default shared preferences and applies
 * them. The mode goes through AppCompatDelegate's process-wide night mode, and the color restyles
 * an activity's theme with an overlay or dynamic colors. setThemeMode saves and applies at once,
 * while setThemeColor only saves, so a new color takes effect when applyThemeColor or
 * applySavedTheme runs for an activity. Color ids map to display names, preview colors and overlay
 * styles, and unknown ids are treated like purple.
 */
package `is`.xyz.mpv.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.google.android.material.color.DynamicColors
import `is`.xyz.mpv.R

/**
 * 主题管理工具类，用于管理App的主题设置
 */
object ThemeManager {
    private const val PREF_THEME_MODE = "theme_mode"
    private const val PREF_THEME_COLOR = "theme_color"
    
    // 主题模式常量
    const val THEME_LIGHT = 0
    const val THEME_DARK = 1
    const val THEME_AUTO = 2 // 跟随系统
    
    // 主题颜色常量
    const val THEME_COLOR_PURPLE = 0   // 默认紫色
    const val THEME_COLOR_RED = 1      // 红色
    const val THEME_COLOR_BLUE = 2     // 蓝色
    const val THEME_COLOR_GREEN = 3    // 绿色
    const val THEME_COLOR_AMBER = 4    // 琥珀色
    const val THEME_COLOR_PINK = 5     // 粉色
    const val THEME_COLOR_DYNAMIC = 6  // 动态取色

    /**
     * 获取当前主题模式
     */
    fun getThemeMode(context: Context): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // With nothing saved, the mode follows the system.
        return prefs.getInt(PREF_THEME_MODE, THEME_AUTO)
    }

    /**
     * 设置主题模式
     */
    fun setThemeMode(context: Context, mode: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit { putInt(PREF_THEME_MODE, mode) }
        applyTheme(context, mode)
    }

    /**
     * 获取当前主题颜色
     */
    fun getThemeColor(context: Context): Int {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // The color is saved as a String, so setThemeColor writes color.toString(); a missing or
        // non-numeric value falls back to purple.
        val colorStr = prefs.getString(PREF_THEME_COLOR, "0")
        return colorStr?.toIntOrNull() ?: THEME_COLOR_PURPLE
    }
    
    /**
     * 设置主题颜色
     */
    fun setThemeColor(context: Context, color: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit { putString(PREF_THEME_COLOR, color.toString()) }
    }
    
    /**
     * 获取主题颜色名称
     */
    fun getThemeColorName(context: Context, color: Int): String {
        // Unknown ids get the purple name, matching the purple fallback in getThemeColor.
        return when (color) {
            THEME_COLOR_PURPLE -> context.getString(R.string.theme_color_purple)
            THEME_COLOR_RED -> context.getString(R.string.theme_color_red)
            THEME_COLOR_BLUE -> context.getString(R.string.theme_color_blue)
            THEME_COLOR_GREEN -> context.getString(R.string.theme_color_green)
            THEME_COLOR_AMBER -> context.getString(R.string.theme_color_amber)
            THEME_COLOR_PINK -> context.getString(R.string.theme_color_pink)
            THEME_COLOR_DYNAMIC -> context.getString(R.string.theme_color_dynamic)
            else -> context.getString(R.string.theme_color_purple)
        }
    }
    
    /**
     * 获取所有可用的主题颜色
     */
    fun getThemeColorList(): List<Int> {
        // Dynamic is listed first, ahead of the fixed colors in id order.
        return listOf(
            THEME_COLOR_DYNAMIC,
            THEME_COLOR_PURPLE,
            THEME_COLOR_RED,
            THEME_COLOR_BLUE,
            THEME_COLOR_GREEN,
            THEME_COLOR_AMBER,
            THEME_COLOR_PINK
        )
    }
    
    /**
     * 获取主题颜色的主色调预览
     */
    fun getThemeColorPrimary(color: Int): Int {
        // These literals are Long because they exceed Int.MAX_VALUE, so toInt() keeps the same 32
        // bits; 0 means no preview.
        return when (color) {
            THEME_COLOR_PURPLE -> 0xFF6D538B.toInt()
            THEME_COLOR_RED -> 0xFFC0001E.toInt()
            THEME_COLOR_BLUE -> 0xFF0061A4.toInt()
            THEME_COLOR_GREEN -> 0xFF006D3B.toInt()
            THEME_COLOR_AMBER -> 0xFF785A00.toInt()
            THEME_COLOR_PINK -> 0xFFB5006E.toInt()
            THEME_COLOR_DYNAMIC -> 0 // 动态颜色无预览
            else -> 0
        }
    }

    /**
     * 应用指定主题
     */
    private fun applyTheme(context: Context, mode: Int) {
        // 设置日间/夜间模式
        when (mode) {
            THEME_LIGHT -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            THEME_DARK -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            THEME_AUTO -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
        
        // 如果是Activity，应用主题颜色
        if (context is Activity) {
            applyThemeColor(context)
        }
    }
    
    /**
     * 应用已保存的主题
     */
    fun applySavedTheme(context: Context) {
        val mode = getThemeMode(context)
        applyTheme(context, mode)
    }
    
    /**
     * 应用主题颜色到Activity
     */
    fun applyThemeColor(activity: Activity) {
        val color = getThemeColor(activity)
        
        if (color == THEME_COLOR_DYNAMIC) {
            // 使用Material You动态取色
            DynamicColors.applyToActivityIfAvailable(activity)
            // Returning here skips the overlay, so a fixed-color style is not stacked on top of
            // dynamic colors.
            return
        }
        
        // 获取和应用自定义主题覆盖
        val overlayId = getThemeOverlayResId(color)
        // Purple and unknown ids give 0, leaving the activity's base theme untouched.
        if (overlayId != 0) {
            val theme = activity.theme
            // Passing true as force lets the overlay's attributes replace ones the theme already
            // sets.
            theme.applyStyle(overlayId, true)
        }
    }
    
    /**
     * 获取主题覆盖资源ID
     */
    fun getThemeOverlayResId(color: Int): Int {
        return when (color) {
            THEME_COLOR_RED -> R.style.ThemeOverlay_Lumio_Red
            THEME_COLOR_BLUE -> R.style.ThemeOverlay_Lumio_Blue
            THEME_COLOR_GREEN -> R.style.ThemeOverlay_Lumio_Green
            THEME_COLOR_AMBER -> R.style.ThemeOverlay_Lumio_Amber
            THEME_COLOR_PINK -> R.style.ThemeOverlay_Lumio_Pink
            THEME_COLOR_PURPLE -> 0 // 默认紫色主题
            else -> 0
        }
    }
}
