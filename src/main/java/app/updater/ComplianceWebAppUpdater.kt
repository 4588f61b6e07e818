/*
 * Chooses between the compliance web bundle built into the app and newer bundles listed in the
 * compliance module config, downloading and unzipping a remote one into internal storage when its
 * version is higher. shouldUpdateState decides whether to run, and doUpdate picks the remote or
 * local path; both read the stored bundle version setting, seeding it with the built-in version
 * first. The remote path clears the ready flag, fetches the archive, replaces the unpacked folder
 * and then restores the ready flag together with the version and remote-available settings.
 * findHighestVersionCollector is the shared way both entry points look for a newer collector.
 */
package app.updater

import analytics2.DataType
import analytics2.EventSink
import analytics2.UpdateResult
import analytics2.WebAppUpdaterEvent
import android.content.Context
import app.compliance.core.AppLogger
import app.compliance.core.ZipEntryResolver
import app.compliance.persistence.JsonParser
import app.compliance.persistence.PersistenceDataController
import subject.info.SubjectContext
import javax.inject.Provider
import com.ixtenix.felis.core.networking.NetworkingClient.HttpMethod
import app.state.RetryFailureException
import app.state.RetryUtils
import app.state.VersionComparator
import com.a11.compliance.api.service.networking.NetworkingService
import com.a11.compliance.core.data.internal.persistence.model.SubjectPreferenceCollector
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Updater for data type PREFERENCE_COLLECTOR_WEBAPP_BUNDLE; the base class receives the analytics
 * sink, preferences provider and JSON parser, while the rest drive downloading and unpacking.
 */
internal class ComplianceWebAppUpdater(
    private val context: Context,
    private val analytics: EventSink,
    jsonParser: JsonParser,
    private val networkingService: NetworkingService,
    private val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val persistenceDataController: PersistenceDataController,
    private val internalStoragePath: Provider<File>,
) : BaseUpdater(analytics, sharedPreferencesDataProvider, jsonParser) {

    private val versionComparator: VersionComparator = VersionComparator()


    override suspend fun shouldUpdateState(subjectContext: SubjectContext): Boolean {
        AppLogger.logToFile("ComplianceWebAppUpdater:shouldUpdateState")
        if (sharedPreferencesDataProvider.getString("O7Compliance_WebBundleVersion") == null) {
            // Seeds the stored version with the built-in version on first run, so later reads and
            // comparisons start from a known baseline.
            sharedPreferencesDataProvider.saveSetting(LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION, "O7Compliance_WebBundleVersion")
        }
        val currentVersion = sharedPreferencesDataProvider.getString("O7Compliance_WebBundleVersion") ?: LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION
        // With the usual comparator sign, this branch runs when the stored version is at or above
        // the built-in one, so only a config collector can justify an update. If the stored
        // version is below the built-in one, the else branch always updates, for example stored
        // 3.2.0 against built-in 3.3.1.
        if (versionComparator.compare(LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION, currentVersion) < 0 ||
            currentVersion == LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION) {
            val highestVersionPreferenceCollector = findHighestVersionCollector()
            return if (highestVersionPreferenceCollector != null) {
                AppLogger.logToFile("ComplianceWebAppUpdater:shouldUpdateState = TRUE with version from remote config - compliance path different - old ${currentVersion} vs new ${highestVersionPreferenceCollector.version}, updating")
                true
            } else {
                AppLogger.logToFile("ComplianceWebAppUpdater:shouldUpdateState = FALSE")
                false
            }
        } else {
            AppLogger.logToFile("ComplianceWebAppUpdater:shouldUpdateState = TRUE with local hardcoded version - compliance path different - old ${currentVersion} vs new ${LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION}, updating")
            return true
        }
    }

    override val updateInterval: UpdateInterval get() {
        return UpdateInterval.SECOND
    }

    override suspend fun doUpdate(subjectContext: SubjectContext): UpdateResult {
        AppLogger.logToFile("ComplianceWebAppUpdater:doUpdate")
        if (sharedPreferencesDataProvider.getString("O7Compliance_WebBundleVersion") == null) {
            sharedPreferencesDataProvider.saveSetting(LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION, "O7Compliance_WebBundleVersion")
        }

        // The remote path needs a collector that beats both the stored version (checked inside
        // findHighestVersionCollector) and the built-in version (checked here). Otherwise the
        // local branch runs.
        val highestVersionCollector = findHighestVersionCollector()
        // check if remote bundle has the biggest version
        if (highestVersionCollector != null &&
            versionComparator.compare(LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION, highestVersionCollector.version) < 0) {
            doUpdateRemoteWebBundle(highestVersionCollector)
            return UpdateResult.REMOTE
        } else {
            // take locally stored bundle
            AppLogger.logToFile("ComplianceWebAppUpdater:doUpdate - take local hardcoded bundle (v$LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION)")
            // Falling back resets the stored version to the built-in one and marks no remote
            // bundle available, so shouldUpdateState compares from that baseline on the next run.
            sharedPreferencesDataProvider.saveSetting(false, "O7Compliance_IsRemoteWebBundleAvailable")
            sharedPreferencesDataProvider.saveSetting(LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION, "O7Compliance_WebBundleVersion")
            sharedPreferencesDataProvider.setWebBundleReady(true)

            // remove previously unpacked bundle files from both storage locations
            File(internalStoragePath.get(), ZIP_FOLDER_NAME).deleteRecursively()
            File(File(context.filesDir, ".outfit7"), "o7compliance").deleteRecursively()

            return UpdateResult.LOCAL
        }
    }

    override val dataType: DataType get() {
        return DataType.PREFERENCE_COLLECTOR_WEBAPP_BUNDLE
    }

    /**
     * Order matters here: the ready flag is cleared before fetching, and it is set back to true
     * only after a successful or failed unpack. If the folder cannot be deleted, the stored
     * version is cleared instead, so the next check reseeds it with the built-in version while the
     * ready flag stays false.
     */
    private suspend fun doUpdateRemoteWebBundle(currentHighestVersionPreferenceCollector: SubjectPreferenceCollector) {
        AppLogger.logToFile("ComplianceWebAppUpdater:doUpdate - get remote bundle (v${currentHighestVersionPreferenceCollector.version})")
        sharedPreferencesDataProvider.setWebBundleReady(false)
        sharedPreferencesDataProvider.saveSetting(false, "O7Compliance_IsRemoteWebBundleAvailable")

        // A fetch failure propagates out of doUpdate from here, before any files are deleted.
        val inputStream = getRemoteWebBundleInputStream(currentHighestVersionPreferenceCollector)
        // delete old files
        val destinationFolder = File(internalStoragePath.get(), ZIP_FOLDER_NAME)
        // The old unpacked files must be gone before unpacking, so entries from a previous bundle
        // cannot mix with the new one.
        val isDeleteSuccessful = destinationFolder.deleteRecursively()
        var isUnpacked = false
        if (isDeleteSuccessful) {
            destinationFolder.mkdirs()
            // unpack new files
            isUnpacked = try {
                // mkdirs can fail silently; this check turns that into an IOException, which the
                // catch below reports as an unpack failure.
                if (!destinationFolder.isDirectory) {
                    throw IOException("Destination is not a directory.")
                }

                val buffer = ByteArray(1024)

                ZipInputStream(inputStream).use { zipInputStream ->
                    var zipEntryFile: ZipEntry?
                    while (zipInputStream.nextEntry.also { zipEntryFile = it } != null) {
                        // Entries are placed under the destination folder through
                        // ZipEntryResolver; an IllegalArgumentException raised anywhere in this
                        // block is treated as an unpack failure.
                        val newFile =
                            ZipEntryResolver.resolveZipEntry(destinationFolder, zipEntryFile!!)

                        if (zipEntryFile!!.isDirectory) {
                            newFile.mkdirs()
                            continue
                        }

                        try {
                            FileOutputStream(newFile).use { fileOutputStream ->
                                var count: Int
                                while (zipInputStream.read(buffer).also { count = it } != -1) {
                                    fileOutputStream.write(buffer, 0, count)
                                }
                            }
                        } catch (e: IOException) {
                            // A partly written file is removed before rethrowing, so a failed
                            // entry leaves no truncated file behind.
                            newFile.delete()
                            throw e
                        }

                        // Closes the current entry before nextEntry advances to the next one.
                        zipInputStream.closeEntry()
                    }
                }
                true
            } catch (e: IOException) {
                AppLogger.logToFile("UnpackZipError")
                false
            } catch (e: IllegalArgumentException) {
                AppLogger.logToFile("UnpackZipError")
                false
            }

            if (isUnpacked) {
                // update state and version key in storage
                sharedPreferencesDataProvider.saveSetting(true, "O7Compliance_IsRemoteWebBundleAvailable")
                // The stored version becomes the collector's version, so later calls to
                // findHighestVersionCollector only accept collectors above it.
                sharedPreferencesDataProvider.saveSetting(currentHighestVersionPreferenceCollector.version, "O7Compliance_WebBundleVersion")
                sharedPreferencesDataProvider.setWebBundleReady(true)
            } else {
                // unzip fail
                AppLogger.logToFile("[ComplianceWebAppUpdater] update unpack failed")
                analytics.send(WebAppUpdaterEvent("update-unpack-fail"))
                // After a failed unpack the stored version falls back to the built-in one and the
                // remote-available flag stays false, so the app keeps using the local bundle.
                sharedPreferencesDataProvider.saveSetting(LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION, "O7Compliance_WebBundleVersion")
                sharedPreferencesDataProvider.setWebBundleReady(true)
            }
            AppLogger.logToFile("updateState - isUnpacked = $isUnpacked")
        } else {
            AppLogger.logToFile("[ComplianceWebAppUpdater] update delete failed")
            // report the delete failure
            analytics.send(WebAppUpdaterEvent("update-delete-recursive-fail"))
            sharedPreferencesDataProvider.saveSetting(null, "O7Compliance_WebBundleVersion")
            inputStream.close()
        }
    }


    /**
     * Returns the first collector whose version is strictly above the stored version (or above the
     * built-in one if none is stored), raising the bar as it scans. For example, with stored 3.3.1
     * and collectors 3.2.0, 3.4.0, 3.4.0, it returns the first 3.4.0. It returns null when the
     * list is null, empty or has nothing higher.
     */
    private fun findHighestVersionCollector(): SubjectPreferenceCollector? {
        val preferenceCollectors = persistenceDataController.getComplianceModuleConfig().subjectPreferenceCollectors
        var highestCollector: SubjectPreferenceCollector? = null
        if (preferenceCollectors != null) {
            var highestVersion = sharedPreferencesDataProvider.getString("O7Compliance_WebBundleVersion") ?: LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION
            AppLogger.logToFile("highestVersionPreferenceCollector - currentUnzippedComplianceBundleVersion = $highestVersion")
            for (collector in preferenceCollectors) {
                val version = collector.version

                if (versionComparator.compare(version, highestVersion) > 0) {
                    highestVersion = version
                    highestCollector = collector
                }
            }
            AppLogger.logToFile("highestVersionPreferenceCollector - version = $highestVersion")
        }
        return highestCollector
    }

    private suspend fun getRemoteWebBundleInputStream(collector: SubjectPreferenceCollector): InputStream {
        // targetVersion is target version, currentAppVersion is current compliance bundle version
        val (targetVersion, currentAppVersion) = Pair(
            collector.version,
            sharedPreferencesDataProvider.getString("O7Compliance_WebBundleVersion") ?: LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION)

        // Both versions are split on dots so that compareLevel can compare them one level at a
        // time.
        val targetVersionParts = targetVersion.split(".")
        val currentAppVersionParts = currentAppVersion.split(".")

        val majorVersionChange = versionComparator.compareLevel(VersionComparator.Level.MAJOR, targetVersionParts, currentAppVersionParts)

        // A higher major level takes precedence. Otherwise a higher minor level gives MINOR, and
        // anything else gives NONE.
        val updateLevel = when (majorVersionChange) {
            VersionComparator.Comparison.HIGHER -> VersionComparator.Level.MAJOR
            else -> when (versionComparator.compareLevel(VersionComparator.Level.MINOR, targetVersionParts, currentAppVersionParts)) {
                VersionComparator.Comparison.HIGHER -> VersionComparator.Level.MINOR
                else -> VersionComparator.Level.NONE
            }
        }

        return when (updateLevel) {
            // Only major updates go through RetryUtils.retryWithBackoff; minor and patch updates
            // make a single fetch through makeRequestForMinorVersionChange.
            VersionComparator.Level.MAJOR -> RetryUtils.retryWithBackoff { networkingService.fetch(HttpMethod.GET, collector.content) }
            VersionComparator.Level.MINOR -> makeRequestForMinorVersionChange(collector.content)
            // The collector is newer than the stored bundle, so a level of NONE is a patch change.
            VersionComparator.Level.NONE -> makeRequestForMinorVersionChange(collector.content)
            else -> throw IllegalStateException()
        }
    }

    /**
     * Before rethrowing any failure, this sets the ready flag back to true.
     * doUpdateRemoteWebBundle cleared that flag before fetching, and the already unpacked bundle
     * should stay usable. Both catch branches do the same thing.
     */
    private suspend fun makeRequestForMinorVersionChange(remoteUrl: String): InputStream {
        return try {
            networkingService.fetch(HttpMethod.GET, remoteUrl)
        } catch (retryFailureException: RetryFailureException) {
            // mark the existing bundle as ready again
            sharedPreferencesDataProvider.setWebBundleReady(true)
            throw retryFailureException
        } catch (e: Exception) {
            // mark the existing bundle as ready again
            sharedPreferencesDataProvider.setWebBundleReady(true)
            throw e
        }
    }

    companion object {

        /**
         * The version of the bundle built into the app. It is the default stored version and the
         * minimum that a remote collector must beat in doUpdate.
         */
        private const val LOCAL_COMPLIANCE_BUNDLE_BUILD_VERSION = "3.3.1"
        /**
         * Folder name under internal storage that receives the unpacked remote bundle.
         */
        private const val ZIP_FOLDER_NAME = "o7compliance"
    }
}
