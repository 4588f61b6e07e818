/*
 * Builds the request body for a remote config fetch from three parts: the installed-app list, user
 * data and app data. generateBody moves to the injected dispatcher. generateBodyData then runs the
 * app lookup on the installed-apps helper's own dispatcher, and reads user data and app data one
 * after another. User data combines the compliance subject data, the country override, the
 * analytics instance id and the anti-addiction data.
 */
package app.config2

import aas.AntiAddiction2
import analytics3.BaseAnalytics
import android.content.Context
import app.config5.CountryManager
import app.device.EnvironmentInfo
import app.util.getSignatureHashes
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.compliance.api.data.SubjectData
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.config.dto.AppData
import com.ixtenix.felis.core.config.dto.PostAntiAddictionData
import com.ixtenix.felis.core.config.dto.PostBodyData
import com.ixtenix.felis.core.config.dto.PostUserData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class RemoteConfigPostBody(
    val context: Context,
    val environmentInfo: EnvironmentInfo,
    val config: Config,
    val countryManager: CountryManager,
    val installedApps: RemoteConfigInstalledApps,
    val analytics: BaseAnalytics,
    val compliance: Compliance,
    val antiAddiction: AntiAddiction2,
    val dispatcher: CoroutineDispatcher,
) {

    suspend fun generateBody(): PostBodyData = withContext(dispatcher) {
        generateBodyData()
    }

    private suspend fun generateBodyData(): PostBodyData {
        // A null list of external apps from config becomes an empty list, so getApps is always
        // given a list.
        val installed = config.getExternalApps() ?: emptyList()
        val installedAppsList = withContext(installedApps.dispatcher) {
            installedApps.getApps(installed)
        }
        val userData = getUserData()
        val appData = getAppData()
        return PostBodyData(
            installedApps = installedAppsList,
            userData = userData,
            appData = appData
        )
    }

    private fun getAppData(): AppData {
        val packageName = context.packageName
        // Only the first signature hash of the app's own package is sent. If there are no hashes,
        // the fingerprint is null.
        val check = getSignatureHashes(context, packageName).firstOrNull()
        return AppData(
            installerPackageName = environmentInfo.installerPackageName,
            certificateFingerprint = check,
        )
    }

    private suspend fun getUserData(): PostUserData {
        val userData = compliance.subjectDataSource
            .getSubjectData(SubjectData.Origin.Internal)

        // The gender is sent as the ordinal of the parsed enum value, so reordering
        // SubjectData.Gender changes the number that is posted.
        val genderRaw = SubjectData.Gender.parse(userData?.gender).ordinal
        val userChosenCountryCode = getUserChosenCountryCode()
        val firebaseInstanceId = analytics.getFirebaseInstanceId()
        val antiAddictionData = getAntiAddictionData()
        return PostUserData(
            ageGateGender = genderRaw,
            userChosenCountryCode = userChosenCountryCode,
            puaFirebaseTrackingId = firebaseInstanceId,
            antiAddictionUserGridData = antiAddictionData
        )
    }

    suspend fun getAntiAddictionData(): PostAntiAddictionData? {
        val aaUserData = antiAddiction.getAntiAddictionUserData()
        // Returns null when there is no anti-addiction user data. Otherwise only the user group
        // and player id are posted.
        return aaUserData?.let { PostAntiAddictionData(it.userGroup, it.playerId) }
    }

    suspend fun getUserChosenCountryCode(): String? {
        if (!countryManager.isCountryCodeOverrideEnabled()) {
            return null
        }

        val userCountryCode = countryManager.getUserCountryCodeOverride()
        val remoteConfigCountryCode = countryManager.getRemoteConfigCountryCode()
        // A code is reported only when the user override is non-empty and differs from the remote
        // config code. For example, override FR with remote DE gives FR, while override DE with
        // remote DE gives null.
        val isCodeOverrideEnabled = userCountryCode.isNullOrEmpty().not() &&
                userCountryCode != remoteConfigCountryCode
        return if (isCodeOverrideEnabled) userCountryCode else null
    }
}
