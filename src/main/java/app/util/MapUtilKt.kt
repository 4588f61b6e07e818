package app.util

// Copies this map, converting every value to its string form.
inline fun <K, V> Map<K, V?>.copyAsStrings(): LinkedHashMap<K, String> {
    // Null values become the string "null"; entry order follows this map's iteration.
    return this.mapValuesTo(LinkedHashMap(size)) { it.value.toString() }
}
