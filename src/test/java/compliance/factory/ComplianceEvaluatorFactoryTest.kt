/*
 * ComplianceEvaluatorFactory picks a compliance checker from the stored mode and the module
 * config: protected mode in shared preferences yields AppProtectedPolicy, otherwise the config's
 * active regulation selects a GDPR or CCPA checker. The test uses real
 * SharedPreferencesDataProvider, AdvertisingIdInfoManager and SettingsValue on Unconfined
 * dispatchers, plus a persistence controller that keeps only the config field. Each test writes
 * preferences and config, asks for an evaluator and checks allowed flags and reasons; the last one
 * runs ComplianceSubjectDataProvider over the same pieces.
 */
package compliance.factory

import advertising2.AdvertisingIdInfo
import advertising2.AdvertisingIdInfoManager
import advertising2.AdvertisingIdRetrieverFactory
import ads.settings.AdvertisingConfig
import ads.settings.AdvertisingIdProvider
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.compliance.callbacks.SettingsValue
import app.compliance.persistence.PersistenceDataController
import app.consent.ComplianceResultMapper
import app.consent.checks.AppProtectedPolicy
import app.consent.model.CheckResult.CheckResultReason
import app.di.JsonParserFactory
import app.di.MoshiFactory
import com.a11.compliance.core.analytics.ComplianceMode
import com.a11.compliance.core.data.internal.persistence.model.ComplianceCheck
import com.a11.compliance.core.data.internal.persistence.model.ComplianceChecks
import com.a11.compliance.core.data.internal.persistence.model.ComplianceModuleConfig
import com.a11.compliance.core.data.internal.persistence.model.EvaluatorInfo
import com.a11.compliance.core.data.internal.persistence.model.Evaluators
import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorPayload
import com.a11.compliance.core.data.internal.persistence.model.Regulations
import com.a11.compliance.core.data.internal.persistence.model.tcf.GlobalVendorList
import com.a11.compliance.core.data.internal.persistence.model.tcf.NonIabVendor
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import compliance.evaluator.EvaluatorFactory
import com.a11.compliance.api.data.SubjectData
import dagger.internal.InstanceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import subject.info.ComplianceResult
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ComplianceEvaluatorFactoryTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    /**
     * Read on every getComplianceModuleConfig call, so changing it reaches a checker already
     * built, as the third-party analytics check below shows.
     */
    private var config = ComplianceModuleConfig()

    /** Holds only the config the test sets; the file-backed controller is not in the build yet. */
    private val persistence = object : PersistenceDataController {
        // Throws, so a test that reaches the payload or vendor list fails loudly.
        override fun getPreferenceCollectorPayload(): PreferenceCollectorPayload = throw UnsupportedOperationException()
        override fun getComplianceModuleConfig() = config
        override suspend fun persistPreferenceCollectorPayload(preferenceCollectorPayload: PreferenceCollectorPayload) = Unit
        override suspend fun persistComplianceModuleConfig(config: ComplianceModuleConfig) { this@ComplianceEvaluatorFactoryTest.config = config }
        override fun getComplianceModuleConfigJson() = ""
        override fun getGlobalVendorList(): GlobalVendorList = throw UnsupportedOperationException()
        override suspend fun persistGlobalVendorList(gvl: GlobalVendorList) = Unit
        override fun getNonIabVendors(): List<NonIabVendor> = emptyList()
    }
    /**
     * One preference store shared by the factory, the subject provider and the tests' saveSetting
     * calls.
     */
    private val prefs = SharedPreferencesDataProvider(
        context, preferences.SharedPreferenceMigrator(),
        JsonParserFactory(InstanceFactory.create(MoshiFactory().get())).get(), scope, Dispatchers.Unconfined
    )
    private val settings = SettingsValue(
        AdvertisingConfig("publisher", null, null, "en", AdvertisingIdProvider.DISABLE, isAgeRestrictedUser = false)
    )
    /**
     * advertisingIdInfo is set directly so tests control limitAdTrackingEnabled without any
     * retrieval.
     */
    private val adIds = AdvertisingIdInfoManager(
        context, AdvertisingIdRetrieverFactory(settings), scope, Dispatchers.Unconfined, Dispatchers.Unconfined
    ).apply { advertisingIdInfo = AdvertisingIdInfo("ad-id", limitAdTrackingEnabled = false) }
    private val factory = ComplianceEvaluatorFactory(settings, adIds, persistence, prefs, EvaluatorFactory())

    /**
     * An age limit adds one AGE evaluator with the limit as a string, e.g. 13 gives AGE_LIMIT
     * "13"; null adds none.
     */
    private fun check(id: ComplianceChecks, protectedMode: Boolean = false, ageLimit: Int? = null) =
        ComplianceCheck(id, protectedMode, ageLimit?.let { listOf(EvaluatorInfo(Evaluators.AGE, mapOf("AGE_LIMIT" to "$it"))) } ?: emptyList())

    /**
     * Stores UNPROTECTED mode before the config; without that key the factory stays in protected
     * mode.
     */
    private fun unprotected(regulation: Regulations, vararg checks: ComplianceCheck) {
        prefs.saveSetting(ComplianceMode.UNPROTECTED.name, "O7ComplianceEvent_ComplianceMode")
        config = ComplianceModuleConfig(activeRegulation = regulation, complianceChecks = checks.toList())
    }

    @Test
    fun protectedModeGivesTheDefaultCheckerWhoseChecksFailWithItsReason() {
        // A fresh install is stored in protected mode, whatever the config says.
        config = ComplianceModuleConfig(activeRegulation = Regulations.GDPR)
        val checker = factory.getEvaluator()
        assertTrue(checker is AppProtectedPolicy)
        // The mapper turns the check into ComplianceResult(false, APP_PROTECTED_MODE_ACTIVE).
        val result = ComplianceResultMapper().mapComplianceResult(checker.isInterestBasedAdvertisingAllowed("AdMob"))
        assertEquals(ComplianceResult(false, CheckResultReason.APP_PROTECTED_MODE_ACTIVE), result)
        // Protected mode still allows the default and third-party account checks.
        assertTrue(checker.isAllowedByDefault().allowed)
        assertTrue(checker.isThirdPartyUserAccountAllowed("Gamecenter").allowed)
    }

    @Test
    fun theConfigRegulationPicksTheCheckerAndReasonsFollowTheCheckOrder() {
        // Born last year means an age of at most one, below the limit of 13, so content fails.
        val lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1
        unprotected(
            Regulations.GDPR,
            check(ComplianceChecks.INTEREST_BASED_ADS, protectedMode = true),
            check(ComplianceChecks.NON_KIDS_CONTENT, ageLimit = 13),
            check(ComplianceChecks.RATE_APP, ageLimit = 13),
        )
        prefs.saveSetting(lastYear, "O7Compliance_BirthYear")
        val checker = factory.getEvaluator()
        assertTrue(checker is compliance.checker.GdprComplianceChecker)
        // protectedMode on the check itself yields REMOTE_PROTECTED_MODE_ACTIVE.
        assertEquals(CheckResultReason.REMOTE_PROTECTED_MODE_ACTIVE, checker.isInterestBasedAdvertisingAllowed("AdMob").reason)
        assertEquals(CheckResultReason.COMPLIANCE_CHECK_AGE_LIMIT_NOT_PASSED, checker.isContentAllowed().reason)
        // Rating is judged without the age limit.
        assertTrue(checker.isAppRatingAllowed().allowed)
        // A sub-vendor with no stored consent and not on the default list refuses its vendor.
        config = config.copy(complianceChecks = config.complianceChecks!! + ComplianceCheck(
            ComplianceChecks.THIRD_PARTY_ANALYTICS, vendorThirdPartyVendors = mapOf("Firebase" to listOf("Unknown"))))
        // The checker built before the config change already sees the new check.
        assertEquals(CheckResultReason.VENDOR_CONSENT_NOT_GIVEN, checker.isThirdPartyAnalyticsAllowed("Firebase").reason)
        // Twenty years earlier gives an age of about twenty, past 13, so the content check has no
        // failure reason.
        prefs.saveSetting(lastYear - 20, "O7Compliance_BirthYear")
        assertNull(factory.getEvaluator().isContentAllowed().reason)
    }

    @Test
    fun ccpaFollowsTheUsPrivacyStringAndTheSystemAdTrackingSetting() {
        // CCPA with no checks; results depend only on the privacy string and the ad-tracking
        // setting.
        unprotected(Regulations.CCPA)
        val checker = factory.getEvaluator()
        assertTrue(checker is compliance.checker.CcpaComplianceChecker)
        prefs.saveSetting("1YNN", "IABUSPrivacy_String")
        assertTrue(checker.isInterestBasedAdvertisingAllowed(null).allowed)
        assertNull(checker.getSharingFilter())
        // Switching the string to 1YYN turns the result into APP_CONSENT_NOT_GIVEN.
        prefs.saveSetting("1YYN", "IABUSPrivacy_String")
        assertEquals(CheckResultReason.APP_CONSENT_NOT_GIVEN, checker.isInterestBasedAdvertisingAllowed(null).reason)
        prefs.saveSetting("1YNN", "IABUSPrivacy_String")
        // With limit-ad-tracking on, even the allowing string gives SYSTEM_CONSENT_NOT_GIVEN, and
        // vendor info reports isSystemOptOut as true.
        adIds.advertisingIdInfo = AdvertisingIdInfo("ad-id", limitAdTrackingEnabled = true)
        assertEquals(CheckResultReason.SYSTEM_CONSENT_NOT_GIVEN, checker.isInterestBasedAdvertisingAllowed(null).reason)
        assertEquals("true", checker.getVendorInfo().infoMap["isSystemOptOut"])
    }

    @Test
    fun subjectDataNamesTheRegulationAndGivesBirthYearAndGenderOnlyWhenSharingIsAllowed() {
        val subject = app.compliance4.ComplianceSubjectDataProvider(compliance2.ComplianceDataSourceImpl(prefs), persistence, factory)
        prefs.saveSetting(1990, "O7Compliance_BirthYear")
        prefs.saveSetting("Female", "O7Compliance_Gender")
        // Protected mode: no data, and no age result stored yet.
        assertNull(subject.applyOrigin(SubjectData.SubjectDataOrigin.InternalOrigin))
        assertNull(subject.isConsentGiven())
        // LGPD with an age limit of 13: born in 1990 passes, so consent counts as given and birth
        // year and gender are shared.
        unprotected(Regulations.LGPD, check(ComplianceChecks.AGE_LIMIT_PASSED, ageLimit = 13))
        // vendorId names the active regulation.
        assertEquals("LGPD", subject.vendorId)
        assertEquals(true, subject.isConsentGiven())
        val data = subject.applyOrigin(SubjectData.SubjectDataOrigin.InternalOrigin)!!
        assertEquals(1990, data.birthYear)
        assertEquals("Female", data.gender)
    }
}
