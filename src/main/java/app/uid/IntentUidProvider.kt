/*
 * Asks the other installed apps, one at a time, for a UID. For each one it sends an implicit
 * intent whose action is that app's package name plus ".UID". It waits for the activity result and
 * reads the returned data on the storage dispatcher. The search stops at the first non-empty UID,
 * or returns null as soon as an app cannot resolve the action. Each attempt is reported to
 * analytics with a 1-based step number and a flag marking the last candidate. A shared BooleanRef
 * carries the success flag from readUid back to the loop.
 */
package app.uid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import androidx.lifecycle.whenStarted
import app.lazy.LogUtils
import com.ixtenix.felis.core.info.InstalledAppsProvider
import lifecycle.LifecycleHolder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.slf4j.MarkerFactory
import events.UidEvent
import analytics3.BaseAnalytics

class IntentUidProvider(
    private val applicationState: LifecycleHolder,
    internal val context: Context,
    private val requestActivitiesHandler: UidRequestActivitiesHandler,
    private val installedAppsProvider: InstalledAppsProvider,
    internal val analytics: BaseAnalytics,
    private val mainDispatcher: CoroutineDispatcher,
    private val storageDispatcher: CoroutineDispatcher,
) : UidProvider {

    internal val logger = LogUtils.getLogger()

    @SuppressLint("QueryPermissionsNeeded")
    override suspend fun provideUid(): String? = withContext(mainDispatcher) {
        val packageName = context.packageName
        val packageManager = context.packageManager
        val appsInstalled = installedAppsProvider.getInstalledApps()
        val packageNames = appsInstalled
            .mapNotNull { it.packageName }
            .filter { it != packageName } // dont call self

        for ((idx, otherPackageName) in packageNames.withIndex()) {
            // True only for the last candidate: with 3 packages, idx 2 gives 2 + 1 == 3.
            val isReturnFlag = idx + 1 == packageNames.size
            val intent = Intent().also {
                // For a package "other.pkg" the action becomes "other.pkg.UID", so each candidate
                // is addressed through its own action string.
                it.action = "$otherPackageName.UID"
                it.type = "text/plain"
            }
            logger.debug(MarkerFactory.getMarker("UID"), "Requesting UID with action '{}'", intent.action)

            // Lets readUid, which runs inside the whenStarted block, report back to this loop; it
            // starts false and is set only when a non-empty UID was read.
            val startSuccessful = Ref.BooleanRef()

            val uid = try {
                // intent can't be resolved => the other app doesn't handle UID requests => stop searching
                val resolveInfo: ActivityInfo? = intent.resolveActivityInfo(packageManager, PackageManager.MATCH_ALL)
                // Returning from withContext here ends the whole search, skips the remaining
                // packages and logs no analytics event.
                if (resolveInfo == null) {
                    logger.debug(MarkerFactory.getMarker("UID"), "No activity found for action '{}'", intent.action)
                    return@withContext null
                }
                logger.debug(MarkerFactory.getMarker("UID"), "Starting activity for action '{}'", intent.action)

                // Suspends until the held lifecycle is at least STARTED before the activity is
                // launched; the block's result becomes the value of the try expression.
                applicationState.lifecycle.whenStarted {
                    readUid(intent, idx + 1, isReturnFlag, startSuccessful)
                }
            } catch (e: UidRequestActivitiesHandler.ActivityResultException) {
                logger.debug(MarkerFactory.getMarker("UID"), "Activity for action '{}' was closed", intent.action)
                analytics.logEventIfActive(
                    UidEvent.Failure(
                        otherPackageName,
                        TAG,
                        "user closed transparent activity",
                        e,
                        idx + 1,
                        isReturnFlag
                    )
                )
                null
            } catch (e: UidRequestActivitiesHandler.ActivityResultTimeoutException) {
                logger.debug(MarkerFactory.getMarker("UID"), "Timeout waiting for result of action '{}'", intent.action)
                // The timeout message text is fixed and is not computed from the time actually
                // waited.
                analytics.logEventIfActive(
                    UidEvent.Timeout(
                        action = "uid",
                        reason = "from-o7-app-timeout",
                        isError = true,
                        message = "waited more than 2500ms",
                        packageNameAttempted = otherPackageName,
                        stepReached = UidEvent.addStep(
                            TAG,
                            idx + 1,
                            isReturnFlag
                        )
                    )
                )
                null
            } catch (e: Exception) {
                logger.debug(MarkerFactory.getMarker("UID"), "Starting activity for action '{}' failed", intent.action)
                analytics.logEventIfActive(
                    UidEvent.Failure(
                        otherPackageName,
                        TAG,
                        "starting activity failed",
                        e,
                        idx + 1,
                        isReturnFlag
                    )
                )
                null
            }

            // A non-null UID ends the loop; a null one, from any catch branch or from readUid,
            // moves on to the next package.
            if (uid != null) {
                if (startSuccessful.element) {
                    analytics.logEventIfActive(
                        UidEvent.Success(
                            otherPackageName,
                            TAG,
                            idx + 1,
                            isReturnFlag
                        )
                    )
                }

                return@withContext uid
            }

            logger.debug(MarkerFactory.getMarker("UID"), "No UID received")

            if (startSuccessful.element) {
                analytics.logEventIfActive(
                    UidEvent.Success(
                        otherPackageName,
                        TAG,
                        idx + 1,
                        isReturnFlag
                    )
                )
            }
        }

        null
    }

    /**
     * Launches the intent on the main dispatcher and returns null for a result code other than
     * RESULT_OK or for missing data. Otherwise it reads the UID from the returned data on the
     * storage dispatcher. Exceptions from either step are not caught here, so they reach the catch
     * blocks in provideUid.
     */
    private suspend fun readUid(
        intent: Intent,
        jumpNumber: Int,
        isReturnJump: Boolean,
        startSuccessful: Ref.BooleanRef
    ): String? {
        val activityResult = withContext(mainDispatcher) {
            val requestActivityResult =
                UidActivityResultCoroutine(requestActivitiesHandler, context, intent)
            requestActivityResult.run()
        }

        if (activityResult.resultCode != Activity.RESULT_OK) {
            return null
        }

        val data = activityResult.data ?: return null

        // The step number and last-jump flag are passed through to IntentFileReader together with
        // this provider, which exposes its context, analytics and logger to it.
        val uidOrEmpty = withContext(storageDispatcher) {
            val getUid =
                IntentFileReader(data, this@IntentUidProvider, jumpNumber, isReturnJump)
            getUid.run()
        }

        // An empty string is treated the same as no UID, so the caller tries the next package.
        return if (uidOrEmpty.isNullOrEmpty()) {
            null
        } else {
            startSuccessful.element = true
            uidOrEmpty
        }
    }

    private companion object {
        /**
         * Used as the step name in every analytics event this provider emits.
         */
        const val TAG = "FileProvider"
    }
}
