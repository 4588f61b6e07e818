/*
 * Serializes the given prefs entries to JSON with the repository's parser and stores the string
 * under one fixed preferences key, replacing any earlier history.
 */
package com.ixtenix.felis.billing.core.repository

import pi.i0

internal class SaveHistoryToPrefsCoroutine(
    private val repository: HistoryRepository,
    private val records: List<HistoryRepository.PrefsEntry>
) {

    fun invokeSuspend() {
        val adapterType = i0.d(
            List::class.java, HistoryRepository.PrefsEntry::class.java
        )
        val json = repository.jsonParser.toJson(adapterType, records)
        val preferences = repository.cloudPreferences.get()
        // commit() writes synchronously, so the caller waits for the write to finish.
        preferences.edit()
            .putString("HistoryRepository.history", json)
            .commit()
    }

}
