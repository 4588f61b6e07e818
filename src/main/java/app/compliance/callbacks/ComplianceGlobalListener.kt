package app.compliance.callbacks

import ads.settings.ConsentStatusCallback
import app.consent.model.ConsentValue
import com.a11.compliance.api.Compliance

/**
 * The core's listener is the [ConsentStatusCallback] that the adapter registers
 * (ConsentPreferenceAdapter). The core names its four events as below; each goes to the callback
 * member that the engine binding and the trackers read for it: state updated is onStart,
 * preferences collected is onStop, collection ready is onError, changed keys is onListUpdated.
 */
internal typealias ComplianceGlobalListener = ConsentStatusCallback

internal fun ComplianceGlobalListener.onStateUpdated() = onStart()

internal fun ComplianceGlobalListener.onPreferenceCollectionFailed() = onStop()

internal fun ComplianceGlobalListener.onCollectionReady() = onError()

internal fun ComplianceGlobalListener.onPreferenceCollectionReady(@Suppress("UNUSED_PARAMETER") compliance: Compliance) = onError()

internal fun ComplianceGlobalListener.onUserPreferencesChanged(keys: List<ConsentValue>) = onListUpdated(keys)
