/*
 * Converts a nullable numeric string to BigDecimal, treating null, blank or invalid text as zero,
 * and prints it without trailing zeros, so "1.500" gives "1.5".
 */
package `is`.xyz.mpv.utils

import java.math.BigDecimal

/**
 * 格式化数字为字符串
 */
fun String?.formatNumber(): String {
    val bigDecimal = this.string2BigDecimal()

    return if (bigDecimal.isZero()) {
        "0"
    } else{
        bigDecimal.stripTrailingZeros().toPlainString()
    }
}

fun String?.string2BigDecimal(): BigDecimal {
    return this?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
}
