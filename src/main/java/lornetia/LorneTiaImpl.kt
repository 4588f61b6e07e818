/*
 * Sequences startup as coroutines on the activity's lifecycle scope. onStart may wait for the
 * consent form and request permissions, then waits for authentication to initialize, loads the
 * splash ad, calls onDone and finally starts an automatic sign-in. onFinish shows the splash ad
 * and signs in manually when connected. When consent is required, onFinish also runs
 * anti-addiction checks, the heartbeat and a permission request before its onDone. Callback-based
 * steps are bridged with suspendCancellableCoroutine, and last authentication times per AuthType
 * are kept in SharedPreferences.
 */
package lornetia

import aas.AntiAddiction2.BlockedState
import aas.FelisAntiAddiction
import analytics3.BaseAnalytics
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import auth.AuthType
import auth.AuthenticationException
import com.ixtenix.compliance.api.Compliance
import com.ixtenix.felis.authentication.AuthenticationDelegate
import app.permissions.ContinuationResumer
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import permissions.external.ExternalPermissionsRequestImpl
import factory.session.HeartbeatTrigger
import analytics5.AnalyticsEvent
import analytics5.AnalyticsEventType

/**
 * Runs the startup steps in a fixed order before and after the loading screen, reporting each step
 * through LorneTiaLog.
 */
class LorneTiaImpl internal constructor(
    private val activity: FragmentActivity,
    private val activityScope: LifecycleCoroutineScope,
    private val compliance: Compliance,
    private val externalPermissionsRequest: ExternalPermissionsRequestImpl,
    private val ads: LorneTiaAds,
    internal val heartbeatTrigger: HeartbeatTrigger,
    val privacyConsentRequired: Boolean,
    private val analytics: BaseAnalytics,
    private val sharedPreferences: SharedPreferences
) : LorneTiaListener {

    /**
     * onDone runs after the splash ad has loaded but before the automatic sign-in starts, so the
     * caller proceeds while that sign-in is still pending.
     */
    fun onStart(
        onDone: () -> Any?
    ) {
        activityScope.launch {
            if (privacyConsentRequired) {
                LorneTiaLog.log("Trying to display Privacy Consent")
                // Suspends until the continuation handed to the consent form is resumed, so the
                // analytics event and the permission request only follow the form.
                waitPrivacyConsent()

                analytics.logTrackerEvent(
                    AnalyticsEvent.SimpleEvent(
                        AnalyticsEventType.CN_PRIVACY_PASSED,
                        "privacy_passed",
                        null
                    )
                )

                LorneTiaLog.log("Request external permissions")
                externalPermissionsRequest.requestDangerousPermissions()
            }

            LorneTiaLog.log("Initialize authentication")
            // Read once before waiting; ensureInitializeSuccessInternal uses it to decide whether
            // a failure is ignored or answered with a retry dialog.
            val isConnected = AuthenticationDelegate.isConnected()
            ensureInitializeSuccess(isConnected)

            // withContext suspends this coroutine until loadSplashAd returns on the ads context.
            withContext(ads.coroutineContext) {
                ads.loadSplashAd()
            }

            LorneTiaLog.log("onStart() completed")
            onDone.invoke()

            LorneTiaLog.log("Automatic sign in")
            AuthenticationDelegate.addListener(activity, AutoSignInListener())
            AuthenticationDelegate.signIn(activity)
        }
    }

    override fun onFinish(
        onProgressUpdated: (Float) -> Unit,
        onDone: () -> Unit
    ) {
        LorneTiaLog.log("Running onFinish()...")
        activityScope.launch {
            // The flow completes when showSplashAd returns, so collect holds back the rest of
            // onFinish until then; flowOn runs the block on ads.coroutineContext.
            channelFlow<Float> { ads.showSplashAd() }
                .flowOn(ads.coroutineContext)
                .collect { onProgressUpdated(it.toFloat()) }

            if (AuthenticationDelegate.isConnected()) {
                manualSignIn()
            }

            // Without required consent, onFinish ends here, skipping compliance, anti-addiction,
            // the heartbeat and the second permission request.
            if (!privacyConsentRequired) {
                LorneTiaLog.log("onFinish() completed")
                onDone.invoke()
                return@launch
            }

            LorneTiaLog.log("Passing user birth year to compliance")
            // The code is passed to compliance as a regulation id only when it is non-null.
            AuthenticationDelegate.getErrorCode(activity.applicationContext)?.let {
                compliance.setRegulationId(it)
            }

            LorneTiaLog.log("AAS - verify user")
            FelisAntiAddiction.checkAgeGroup(activity)

            LorneTiaLog.log("AAS - check device local time")
            if (!FelisAntiAddiction.isAdultAgeGroup()) {
                FelisAntiAddiction.verifyAge(activity)
            }

            LorneTiaLog.log("AAS - check if user is blocked from playing")
            // collect suspends until the flow completes; ALLOWED values are dropped and only
            // BLOCKED opens the age gate, so other states are ignored. A null flow skips this
            // step.
            FelisAntiAddiction.observeResults()?.filter { it != BlockedState.ALLOWED }?.collect {
                if (it == BlockedState.BLOCKED) {
                    FelisAntiAddiction.showAgeGate(activity)
                }
            }

            if (!FelisAntiAddiction.isAdultAgeGroup()) {
                LorneTiaLog.log("AAS - show playable dialog for minors, and wait for user confirm.")
                FelisAntiAddiction.showAgeVerification(activity)
            }

            LorneTiaLog.log("Enable heartbeat")
            heartbeatTrigger.onForeground()

            // Throws IllegalStateException if a request is already running.
            externalPermissionsRequest.requestDangerousPermissions()

            LorneTiaLog.log("onFinish() completed")
            onDone.invoke()
        }
    }

    /**
     * Both branches resume at once, so the caller does not wait for signIn to finish; the isActive
     * check skips resuming a cancelled or completed continuation.
     */
    private suspend fun manualSignIn() {
        suspendCancellableCoroutine<Unit> { cont ->
            if (!AuthenticationDelegate.isSignedIn()) {
                LorneTiaLog.log("Manual sign in")
                AuthenticationDelegate.addListener(activity, EmptyAuthenticationListener())
                AuthenticationDelegate.signIn(activity)
                cont.takeIf { it.isActive }?.resume(Unit)
            } else {
                LorneTiaLog.log("Already signed in")
                cont.takeIf { it.isActive }?.resume(Unit)
            }
        }
    }

    /**
     * The class itself is passed to ContinuationResumer with the continuation; no cancellation
     * handler is registered here.
     */
    private suspend fun waitPrivacyConsent() {
        suspendCancellableCoroutine<Unit> { cont ->
            compliance.showConsentForm(
                activity,
                ContinuationResumer(cont, this),
            )
        }
    }

    private suspend fun ensureInitializeSuccess(isConnected: Boolean) {
        suspendCancellableCoroutine<Unit> { cont ->
            ensureInitializeSuccessInternal(isConnected, cont)
        }
    }

    /**
     * Runs awaitSignIn in a separate coroutine and resumes cont itself. A failure while not
     * connected counts as success, and an AuthenticationException hands cont to
     * AuthFailureRetryCallback, leaving it open. Any other error resumes cont with the exception.
     */
    internal fun ensureInitializeSuccessInternal(isConnected: Boolean, cont: CancellableContinuation<Unit>) {
        activityScope.launch {
            runCatching {
                AuthenticationDelegate.awaitSignIn(activity)
            }.onSuccess {
                LorneTiaLog.log("Initialize authentication success")
                cont.takeIf { it.isActive }?.resume(Unit)
            }.onFailure {
                if (!isConnected) {
                    // silently sign in failed, just ignore this error
                    cont.takeIf { it.isActive }?.resume(Unit)
                    return@onFailure
                }

                if (it is AuthenticationException) {
                    LorneTiaLog.log("Initialize authentication fail, reason: $it  display retry dialog")
                    AuthenticationDelegate.performAction(
                        activity,
                        it.errorCode,
                        AuthFailureRetryCallback(
                            this@LorneTiaImpl,
                            isConnected,
                            cont
                        )
                    )
                } else {
                    // The exception is rethrown from ensureInitializeSuccess in onStart, so the
                    // splash ad, onDone and the automatic sign-in do not run.
                    cont.resumeWithException(it)
                }
            }
        }
    }

    /**
     * Returns 0 when nothing is stored for this type; stored values are whole seconds written by
     * updateLastAuthenticationTime.
     */
    internal fun getLastAuthenticationTime(authType: AuthType): Long =
        sharedPreferences.getLong(authType.name, 0L)

    // Stores the current time in whole seconds.
    internal fun updateLastAuthenticationTime(authType: AuthType) {
        // Conversion truncates toward zero, so 90,500 ms becomes 90 s.
        val seconds = System.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS).toLong(DurationUnit.SECONDS)
        // The key is the enum name, so each AuthType has one slot that each call overwrites; apply
        // commits without blocking.
        sharedPreferences.edit().putLong(authType.name, seconds).apply()
    }
}
