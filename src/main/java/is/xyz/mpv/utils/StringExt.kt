package `is`.xyz.mpv.utils

import java.math.BigDecimal

/**
 * 格式化数字为字符串
 */
fun String?.formatNumber(): String {
    val bigDecimal = this.string2BigDecimal()

    val res = if (bigDecimal.isZero()) {
        "0"
    } else{
        // "1.500" gives "1.5", and toPlainString keeps "100" instead of "1E+2".
        bigDecimal.stripTrailingZeros().toPlainString()
    }
    return res
}

fun String?.string2BigDecimal(): BigDecimal {
    val res = this?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    return res
}
