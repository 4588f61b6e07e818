package messages

/**
 * Message helper of the single-implementation service lookups.
 */
object Messages {
    /**
     * Appends the class name and [suffix] to [prefix], e.g. "...for: 'a.b.C'".
     */
    @JvmStatic
    fun formatClassMessage(type: Class<*>, prefix: StringBuilder, suffix: Char): String =
        prefix.append(type.name).append(suffix).toString()
}
