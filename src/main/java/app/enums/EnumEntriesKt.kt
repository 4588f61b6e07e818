/*
 * Wraps an enum values array in an EnumEntriesList that holds the array as given.
 */
package app.enums

fun <T> toEnumEntries(entries: Array<T>): EnumList<T> where T : Enum<T> {
    return EnumEntriesList(entries)
}

fun <T> enumEntries(): EnumList<T> where T : Enum<T> {
    throw NotImplementedError()
}
