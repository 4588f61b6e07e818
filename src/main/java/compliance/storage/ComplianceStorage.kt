/*
 * Saves compliance module data as JSON in a file under the app's private files directory and loads
 * it back, falling back to a bundled asset when there is no usable cached copy. storeModuleData
 * serializes through the JSON parser and writes with writeCachedJson, while loadModuleData reads
 * with readCachedModuleJson and then parses. Both file accesses take the same ReentrantLock, so a
 * read never overlaps a write. Serialization, parsing and file errors on the cached copy go to the
 * analytics sink instead of being thrown. Errors while reading or parsing the default asset
 * propagate.
 */
package compliance.storage

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import analytics2.ErrorType
import analytics2.EventSink
import analytics2.PersistenceRetrieveFailedEvent
import analytics2.PersistenceSaveFailedEvent
import app.compliance.persistence.JsonParser
import app.compliance.settings.ComplianceSettingsRepository
import androidx.core.os.ConfigurationCompat
import com.a11.compliance.core.data.internal.persistence.model.ComplianceModuleData
import com.a11.compliance.core.data.internal.persistence.model.collectors
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * This class is responsible for storage of [ComplianceModuleData]
 */
class ComplianceStorage(
    private val jsonParser: JsonParser,
    private val analytics: EventSink,
    private val context: Context,
    private val complianceSettingsRepository: ComplianceSettingsRepository
) {

    companion object {
        /**
         * The same name is used for reading and writing, so both always refer to one file in
         * context.filesDir.
         */
        const val fileName: String = "complianceModuleJson.data"
        private fun readAsset(assetManager: AssetManager, path: String): String {
            // Reads the whole asset into one string and closes the stream through use.
            // AssetManager.open throws IOException if the path does not exist.
            return assetManager.open(path).bufferedReader().use { it.readText() }
        }
    }

    /**
     * for serializing data to file and back.
     */
    private val fileLock = ReentrantLock()

    /**
     * Return cached content (JSON) of the ComplianceModule, or null if it is missing or empty
     */
    fun readCachedModuleJson(): String? {
        // The lock is held while the file is opened and read, so a concurrent writeCachedJson
        // cannot truncate it halfway through. The returns inside the lambdas still release the
        // lock, because withLock unlocks in a finally block.
        return fileLock.withLock {
            val persistedFile = File(context.filesDir, fileName)
            try {
                BufferedReader(FileReader(persistedFile)).use { reader ->
                    return reader.readText().ifEmpty { null }
                }
            } catch (e: FileNotFoundException) {
                // A file that was never written counts the same as an empty one and gives null.
                // Any other IOException reaches the caller.
                return null
            }
        }
    }

    /**
     * Only an empty, non-null preference collection triggers the merge, and a null one is stored
     * as it is. The merge mutates the caller's object. For example, if stored preferences are {a}
     * and the incoming ones are empty, the saved data carries {a}. When nothing is cached,
     * loadModuleData returns the asset default, so its preferences can be merged in instead.
     */
    fun storeModuleData(complianceModuleData: ComplianceModuleData) {
        // Preserve stored subject preferences when the new ComplianceModuleData has none.
        if (complianceModuleData.config.subjectPreferences?.isEmpty() == true) {
            when (
                val userPreferences = loadModuleData().config.subjectPreferences
            ) {
                null -> Unit
                else -> {
                    if (userPreferences.isNotEmpty()) {
                        complianceModuleData.config.subjectPreferences = userPreferences
                    }
                }
            }
        }

        // If toJson throws, complianceJson stays null, the write is skipped and the previous file
        // is left unchanged.
        var complianceJson: String? = null
        try {
            complianceJson = jsonParser.toJson(ComplianceModuleData::class.java, complianceModuleData)
        } catch (e: IOException) {
            analytics.send(PersistenceSaveFailedEvent(ErrorType.JSON_PARSE, e, jsonParser))
        }

        if (complianceJson != null) {
            try {
                writeCachedJson(complianceJson)
            } catch (e: IOException) {
                analytics.send(PersistenceSaveFailedEvent(ErrorType.FILE_ACCESS, e, jsonParser))
            }
        }
    }

    /**
     * Resolution order is the parsed cached file, then the asset default selected by
     * piplConsentEnabled, then an empty ComplianceModuleData. The default is never written back
     * here, because only storeModuleData writes the file.
     */
    fun loadModuleData(): ComplianceModuleData {
        var complianceData: ComplianceModuleData?
        var cachedJson: String? = null
        try {
            cachedJson = readCachedModuleJson()
        } catch (e: IOException) {
            analytics.send(PersistenceRetrieveFailedEvent(ErrorType.FILE_ACCESS, e, jsonParser))
        }

        // A null value here covers a missing file, an empty file, or a read failure that was
        // already reported.
        if (cachedJson != null) {
            try {
                complianceData = jsonParser.fromJson(ComplianceModuleData::class.java, cachedJson)
                // A null parse result falls through to the asset default, just like a parse
                // exception.
                if (complianceData != null) {
                    return complianceData
                }
            } catch (e: IOException) {
                analytics.send(PersistenceRetrieveFailedEvent(ErrorType.JSON_PARSE, e, jsonParser))
            }
        }

        val isPiplConsentEnabled = complianceSettingsRepository.settings.piplConsentEnabled
        val complianceModuleJson =
            if (isPiplConsentEnabled) {
                readAsset(context.resources.assets, "defaultPiplConsentSPC.json")
            } else {
                readAsset(context.resources.assets, "defaultAgeGateSPC.json")
            }
        complianceData = jsonParser.fromJson(ComplianceModuleData::class.java, complianceModuleJson)

        // A default-constructed object gets no country code patch.
        if (complianceData == null) {
            complianceData = ComplianceModuleData()
        } else {
            complianceData.config.collectors?.let {
                // Only the payload of the first collector receives the country code.
                val collector = it[0]
                collector?.let { firstCollector ->
                    (firstCollector.payload as MutableMap<String, Any>?)?.let { payload ->
                        val locales =
                            ConfigurationCompat.getLocales(Resources.getSystem().configuration)
                        // The value comes from the first system-wide locale, not the app's own
                        // configuration. For example, en-US gives "US". If the locale list is
                        // empty, the JVM default locale is used instead.
                        payload["countryCode"] =
                            if (locales.isEmpty()) {
                                Locale.getDefault().country
                            } else {
                                checkNotNull(locales.get(0)).country
                            }
                    }
                }
            }
        }

        return complianceData
    }

    @Throws(IOException::class)
    private fun writeCachedJson(complianceJson: String) {
        // FileWriter truncates the file on open and overwrites it. An IOException propagates to
        // storeModuleData, which reports it.
        val complianceModuleFile = File(context.filesDir, fileName)
        fileLock.withLock {
            BufferedWriter(FileWriter(complianceModuleFile)).use { writer ->
                writer.write(complianceJson, 0, complianceJson.length)
                return
            }
        }
    }
}
