/*
 * Makes square bitmaps by center-cropping to the shorter side and then scaling to the requested
 * size.
 */
package `is`.xyz.mpv.utils

import android.graphics.Bitmap
import android.graphics.Bitmap.createBitmap
import android.graphics.Bitmap.createScaledBitmap
import kotlin.math.min

object BitmapUtils {

    /**
     * 创建一个等宽高的新 Bitmap (居中裁剪)
     * @param source 原始图片
     * @param targetSize 目标尺寸 (像素)
     */
    fun createSquareBitmap(source: Bitmap, targetSize: Int): Bitmap {

        val width: Int = source.width
        val height: Int = source.height

        // An already matching bitmap is returned as the same instance, not a copy.
        if (width == targetSize && height == targetSize) {
            return source
        }

        val newBitmap: Bitmap
        val minSize: Int = min(width, height)
        // Offsets center the crop, e.g. 1920x1080 gives minSize 1080, x 420, y 0.
        val x = (width - minSize) / 2
        val y = (height - minSize) / 2
        newBitmap = createBitmap(source, x, y, minSize, minSize)

        if (minSize == targetSize) {
            return newBitmap
        }

        // Filtered scaling from the square crop, e.g. 1080 to a 512 target.
        return createScaledBitmap(newBitmap, targetSize, targetSize, true)
    }


}
