/*
 * Formats a nullable BigDecimal as plain text without trailing zeros, e.g. 1.500 becomes "1.5";
 * null or zero gives "0".
 */
package `is`.xyz.mpv.utils

import java.math.BigDecimal

fun BigDecimal?.bigDecimal2String(): String {
    if (this == null || this.isZero()) return "0"
    return this.stripTrailingZeros().toPlainString()
}

fun BigDecimal?.isZero() = this == null || BigDecimal.ZERO.compareTo(this) == 0
