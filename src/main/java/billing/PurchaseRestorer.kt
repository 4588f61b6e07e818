/*
 * Keeps the paid-user flag in SharedPreferences and tells availability listeners of each change.
 * Constructing an instance is enough to wire it up: init hooks product, purchase and config-state
 * callbacks that lead to setPaid, startRestore or the config update. The instance lock guards both
 * the flag's read-compare-write and the one-shot restore start. Listeners are called on the main
 * dispatcher.
 */
package billing

import android.content.SharedPreferences
import androidx.lifecycle.Observer
import app.billing2.PurchaseRepository
import app.config3.ConfigResult
import app.device.EnvironmentInfo
import app.lazy.LogUtils
import app.util.addSynchronized
import app.util.removeSynchronized
import billing.core.BillingMarkers
import billing.core.PaidUserRestoreJob
import billing.core.PurchaseNotifier
import billing.core.PurchaseVerifier
import billing.core.onConfigDownloadStarted
import billing.core.updateValueFromConfig
import billing2.PricedProduct
import billing2.PurchaseUpdate
import com.ixtenix.felis.billing.api.Billing
import com.ixtenix.felis.billing.api.Purchase
import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.info.AppBuildType
import dagger.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Whether the user has paid. The flag (prefs `PaidUser.isPaidUser`) is set by a completed or owned
 * purchase, and by the config user's isPayingUser; while purchases are stored, config may set it but
 * not clear it (`PaidUser.ignoreConfigUpdate`). After the first product load the paid-user restore
 * runs once. Availability listeners hear every change.
 */
class PurchaseRestorer(
    purchaseNotifier: PurchaseNotifier,
    internal val config: Config,
    internal val purchaseRepository: PurchaseRepository,
    private val verifier: Lazy<PurchaseVerifier>,
    private val preferences: Lazy<SharedPreferences>,
    internal val appInfo: EnvironmentInfo,
    private val scope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher,
) {
    /**
     * Copied under its own lock before each dispatch, so a listener may add or remove listeners
     * from inside its callback without disturbing the iteration.
     */
    private val listeners = ArrayList<Billing.BooleanListener>()
    /**
     * Guarded by this and only ever set to true, so at most one restore job starts per instance.
     */
    private var restoreStarted = false

    /**
     * Goes to preferences on every access, so the value survives process restarts. apply() updates
     * the in-memory value at once and writes it to disk in the background.
     */
    internal var ignoreConfigUpdate: Boolean
        get() = preferences.get().getBoolean(KEY_IGNORE_CONFIG_UPDATE, false)
        set(value) = preferences.get().edit().putBoolean(KEY_IGNORE_CONFIG_UPDATE, value).apply()

    init {
        purchaseNotifier.listeners.addSynchronized(object : Billing.ProductsListener {
            override fun onProductsReceived(products: List<PricedProduct>) {
                // A product with a null purchase counts as not purchased. A list with no purchased
                // product leaves the flag as it is rather than clearing it.
                if (products.any { it.purchase?.state == Purchase.PurchaseState.Purchased }) {
                    setPaid(true)
                }
                // Called on every product delivery, but only the first call starts the job; later
                // ones return at once.
                startRestore(products)
            }
        })
        purchaseNotifier.purchaseListeners.addSynchronized(object : Billing.PurchaseListener {
            override fun onPurchaseResult(purchase: PurchaseUpdate) {
                if (purchase is PurchaseUpdate.PurchaseConfirmed) {
                    setPaid(true)
                }
            }
        })
        // observeForever must be called on the main thread, hence the Main dispatcher.
        scope.launch(Dispatchers.Main) {
            config.getConfigState().observeForever(Observer { result ->
                if (result is ConfigResult.Success) {
                    // Launched in the scope's own context, not Main. On each successful config
                    // result, the two steps run in order within one coroutine.
                    scope.launch {
                        onConfigDownloadStarted()
                        updateValueFromConfig()
                    }
                }
            })
        }
    }

    fun isPaid(): Boolean = preferences.get().getBoolean(KEY_PAID_USER, false)

    internal fun setPaid(paid: Boolean) {
        // Read, write and compare happen under one lock. With the flag false, two concurrent
        // setPaid(true) calls yield changed=true for exactly one of them, so listeners hear the
        // change once.
        val changed = synchronized(this) {
            val old = isPaid()
            preferences.get().edit().putBoolean(KEY_PAID_USER, paid).apply()
            old != paid
        }
        if (changed) {
            LogUtils.getLogger().debug(BillingMarkers.billingMarker, "Paid user: {}", paid)
            scope.launch(Dispatchers.Main) {
                synchronized(listeners) { ArrayList(listeners) }.forEach { it.onAvailabilityChanged(paid) }
            }
        }
    }

    fun addListener(listener: Billing.BooleanListener) {
        listeners.addSynchronized(listener)
    }

    fun removeListener(listener: Billing.BooleanListener) {
        listeners.removeSynchronized(listener)
    }

    private fun startRestore(products: List<PricedProduct>) {
        synchronized(this) {
            if (restoreStarted) return
            restoreStarted = true
        }
        scope.launch {
            // verifier.get() runs inside withContext, so the verifier is first built on
            // defaultDispatcher. A failure is only logged, and since restoreStarted stays true,
            // the restore is not retried.
            runCatching { withContext(defaultDispatcher) { PaidUserRestoreJob(verifier.get(), products).run() } }
                .onFailure { LogUtils.getLogger().warn(BillingMarkers.billingMarker, "Paid user restore failed", it) }
        }
    }

    private companion object {
        const val KEY_PAID_USER = "PaidUser.isPaidUser"
        const val KEY_IGNORE_CONFIG_UPDATE = "PaidUser.ignoreConfigUpdate"
    }
}

/** The build type the paid-user config update logs by. */
internal val EnvironmentInfo.buildType: AppBuildType get() = getAppBuildType()
