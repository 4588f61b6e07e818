/*
 * Maps each TimeUnit to a short suffix, such as MILLISECONDS to ms.
 */
package app.format

import java.util.concurrent.TimeUnit

fun TimeUnit.unitSuffix(): String =
    when(this) {
        TimeUnit.NANOSECONDS -> "ns"
        // Microseconds use plain ASCII us.
        TimeUnit.MICROSECONDS -> "us"
        TimeUnit.MILLISECONDS -> "ms"
        TimeUnit.SECONDS -> "s"
        TimeUnit.MINUTES -> "m"
        TimeUnit.HOURS -> "h"
        TimeUnit.DAYS -> "d"
        else -> error("Unknown unit: $this")
    }
