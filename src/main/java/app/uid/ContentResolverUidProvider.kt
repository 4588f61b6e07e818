/*
 * Finds a shared uid by querying, one app at a time, a content provider exposed by each other
 * installed app, and returns the first non-empty value. provideUid runs on the injected
 * dispatcher, builds the candidate list without the own package, and hands each candidate to
 * readUid with its 1-based position and whether it is the last. readUid checks who owns the
 * provider, reads the cursor, and reports exactly one Success or Failure analytics event per
 * attempt. Any error becomes null, so the loop moves on to the next app.
 */
package app.uid

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import analytics3.BaseAnalytics
import app.lazy.LogUtils
import com.ixtenix.felis.core.info.InstalledAppsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.MarkerFactory
import events.UidEvent

internal class ContentResolverUidProvider(
    private val context: Context,
    private val installedAppsProvider: InstalledAppsProvider,
    private val analytics: BaseAnalytics,
    private val dispatcher: CoroutineDispatcher,
) : UidProvider {

    private val logger: Logger = LogUtils.getLogger()

    companion object {
        private const val CONTENT_URI = "content://%s/%s/%s"
        private const val CONTENT_PROVIDER = "ContentProvider"
        private const val CONTENT_PROVIDER_AUTHORITY = ".o7common.contentprovider"
        private const val DATA_PATH = "data"
        private const val ID_COLUMN = "id"
        private const val VALUE_COLUMN = "value"
        private const val UID_ID = 2
    }

    // Queries the content providers of the other installed apps until one of them returns a uid.
    override suspend fun provideUid(): String? = withContext(dispatcher) {
        val contentResolver = context.contentResolver
        val columns = arrayOf(ID_COLUMN, VALUE_COLUMN)
        val ownApplicationId = context.packageName
        // The own package is dropped so the app never reads its own provider; the remaining order
        // comes from installedAppsProvider.
        val installedApps = installedAppsProvider.getInstalledApps()
            .mapNotNull { it.packageName.takeIf { packageName -> packageName != ownApplicationId } }

        // Stops at the first non-null uid, so later apps are not queried; index is 1-based and
        // isLast marks the final candidate, e.g. the third of three gets index 3 and isLast true.
        installedApps.forEachIndexed { index, applicationId ->
            val uid = readUid(
                contentResolver = contentResolver,
                columns = columns,
                applicationId = applicationId,
                index = index + 1,
                isLast = index + 1 == installedApps.size
            )
            if (uid != null) {
                return@withContext uid
            }
        }

        return@withContext null
    }

    private fun readUid(
        contentResolver: ContentResolver,
        columns: Array<String>,
        applicationId: String,
        index: Int,
        isLast: Boolean,
    ): String? {
        val contentUri = "$applicationId$CONTENT_PROVIDER_AUTHORITY".let { authority ->
            Uri.parse(String.format(CONTENT_URI, authority, DATA_PATH, UID_ID))
        }

        logger.info(
            MarkerFactory.getMarker("UID"),
            "Trying to read from ContentProvider: " +
                    contentUri.toString()
        )

        val uid = try {
            // If the authority is missing, resolution fails or another package owns it,
            // providerPackage is null or foreign and the SecurityException routes to the failure
            // path below.
            val providerPackage = contentUri.authority
                ?.let { authority -> context.packageManager.resolveContentProvider(authority, 0) }
                ?.packageName
            if (providerPackage != applicationId) {
                throw SecurityException(
                    "ContentProvider is not provided by $applicationId"
                )
            }

            contentResolver.query(
                contentUri,
                columns,
                null,
                null,
                null
            ).use { cursor ->
                if (cursor == null) {
                    // A null cursor is turned into an exception so it is reported through the same
                    // catch block as other failures.
                    throw NullPointerException(
                        "ContentProvider cursor is null"
                    )
                } else {
                    val idCol = cursor.getColumnIndex(ID_COLUMN)
                    val valueCol = cursor.getColumnIndex(VALUE_COLUMN)
                    var uid: String? = null

                    // Scans rows until one whose id equals UID_ID yields a non-null value; a
                    // matching row holding null leaves uid null and scanning continues.
                    while (cursor.moveToNext() && uid == null) {
                        if (cursor.getInt(idCol) == UID_ID) {
                            uid = cursor.getString(valueCol)
                        }
                    }

                    uid
                }
            }
        } catch (t: Throwable) {
            logger.error(
                MarkerFactory.getMarker("UID"),
                "Failed to read uid from ContentProvider: $applicationId",
                t
            )

            analytics.logEvent(
                UidEvent.Failure(applicationId, CONTENT_PROVIDER, null, t, index, isLast)
            )

            return null
        }

        // An empty string counts as a miss like null; this Failure carries a reason instead of a
        // throwable.
        if (uid.isNullOrEmpty()) {
            logger.info(
                MarkerFactory.getMarker("UID"),
                "UID not read from ContentProvider: $applicationId"
            )

            "uid is null or empty".let { reason ->
                analytics.logEvent(
                    UidEvent.Failure(applicationId, CONTENT_PROVIDER, reason, null, index, isLast)
                )
            }

            return null
        }

        logger.info(
            MarkerFactory.getMarker("UID"),
            "UID read from ContentProvider: $applicationId"
        )

        analytics.logEvent(
            UidEvent.Success(applicationId, CONTENT_PROVIDER, index, isLast)
        )

        return uid
    }
}
