/*
 * Keeps four per-thread DecimalFormat slots, each initially unset.
 */
package app.format

import java.text.DecimalFormat

object DecimalFormatCache {

    val decimalFormats: Array<ThreadLocal<DecimalFormat>> = Array(4) { ThreadLocal<DecimalFormat>() }

}
