package app.state

/**
 * Compares dotted version strings ("3.3.1") part by part as numbers; a missing or non-numeric
 * part counts as 0.
 */
class VersionComparator {

    /** How many leading parts of a version a level looks at. */
    enum class Level(val parts: Int) {
        MAJOR(1),
        MINOR(2),
        NONE(0)
    }

    enum class Comparison {
        LOWER,
        EQUAL,
        HIGHER
    }

    /** Negative, zero or positive as [first] is lower than, equal to or higher than [second]. */
    fun compare(first: String, second: String): Int = compareParts(first.split("."), second.split("."))

    /** Compares only the leading parts of the two versions that [level] covers. */
    fun compareLevel(level: Level, first: List<String>, second: List<String>): Comparison {
        val result = compareParts(first.take(level.parts), second.take(level.parts))
        return when {
            result > 0 -> Comparison.HIGHER
            result < 0 -> Comparison.LOWER
            else -> Comparison.EQUAL
        }
    }

    private fun compareParts(first: List<String>, second: List<String>): Int {
        for (i in 0 until maxOf(first.size, second.size)) {
            val a = first.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val b = second.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (a != b) return a.compareTo(b)
        }
        return 0
    }
}
