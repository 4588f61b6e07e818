/*
 * Groups a threshold, an AnrAction and a nullable list of memory trim levels.
 */
package app.config3

data class AnrWatchDogConfig(
    val threshold: Long,
    val action: AnrAction,
    val memoryTrimLevelFilters: List<Int>?
)
