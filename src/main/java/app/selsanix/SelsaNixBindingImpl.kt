/*
 * Routes the news and TalbeVio requests either to ad units from the inventory, when the inventory
 * reports them enabled, or to the legacy binding otherwise, and passes the remaining callbacks
 * straight to the legacy binding. Work that touches the inventory runs in coroutines on the given
 * scope. Results reach the engine only as string messages to "SelsaNixPlugin". The shared
 * newsInitialized flag records whether legacy initNews has run, so a later TalbeVio fallback knows
 * whether to open or first initialise.
 */
package app.selsanix

import android.content.res.Configuration
import app.ads.inventory.AdInventory
import app.engine.EngineMessenger
import com.ixtenix.engine.inventory.InventoryBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class SelsaNixBindingImpl(
        internal val engineMessenger: EngineMessenger,
        private val legacySelsaNixManager: LegacySelsaNixBinding,
        private val ads: AdInventory,
        private val scope: CoroutineScope
) : InventoryBinding.SelsaNixBinding {

    override fun closeNews() {
        legacySelsaNixManager.closeNews()
    }

    /**
     * When auto news is enabled, showing happens only from the load success callback, and a failed
     * load does nothing. The two-argument show callback tells the engine the news closed, and the
     * last one starts a fresh load.
     */
    override fun openAutoNews() {
        scope.launch {
            checkDspAutoNews(
                    {
                        ads.autoNews.show({},
                                { _, _ -> engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsClosed", "true") },
                                { scope.launch { loadAutoNewsIfEnabledAndNotifyEngine() } }
                        )
                    },
                    { legacySelsaNixManager.openAutoNews() }
            )
        }
    }

    override fun openTalbeVio() {
        scope.launch {
            checkDspTalbeVio(
                    {
                        // The two-argument callback also marks the TalbeVio button not ready
                        // before reloading, so the engine stops offering it until the next load
                        // succeeds.
                        ads.talbeVio.show({},
                                { _: String, _: Boolean ->
                                    engineMessenger.sendMessage("SelsaNixPlugin", "SetNewsClosed", "true")
                                    updateTalbeVioImage(null)
                                    scope.launch { loadTalbeVioIfEnabledAndNotifyEngine() }
                                },
                                { scope.launch { loadTalbeVioIfEnabledAndNotifyEngine() } }
                        )
                    },
                    {
                        // Fall back to the legacy news, initialising it on first use
                        if (!newsInitialized.getAndSet(true)) {
                            legacySelsaNixManager.initNews()
                            updateTalbeVioImage(null)
                        } else {
                            legacySelsaNixManager.openTalbeVio()
                        }
                    }
            )
        }
    }

    override fun openTalbeVioOnPlacement(placement: String) {
        legacySelsaNixManager.openTalbeVioOnPlacement(placement)
    }

    override fun initNews() {
        scope.launch {
            // Both loads start before the check, so an enabled type still loads when the other is
            // disabled. For example, auto news enabled and TalbeVio disabled gives true and false,
            // so the legacy news is initialised too.
            val isAutoNews = loadAutoNewsIfEnabledAndNotifyEngine()
            val isTalbeVioLoaded = loadTalbeVioIfEnabledAndNotifyEngine()
            if (!isAutoNews || !isTalbeVioLoaded) {
                newsInitialized.set(true)
                legacySelsaNixManager.initNews()
            }
        }
    }

    override fun onBackPressed() {
        legacySelsaNixManager.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        legacySelsaNixManager.onConfigurationChanged(newConfig)
    }

    /**
     * onEnabled is used as the load success callback and load failure is ignored; onDisabled may
     * be null, in which case nothing happens.
     */
    private suspend fun checkDspAutoNews(onEnabled: () -> Unit, onDisabled: (() -> Unit)?) {
        if (ads.autoNews.isEnabled()) {
            ads.autoNews.load(onEnabled, {})
        } else {
            onDisabled?.invoke()
        }
    }

    private suspend fun checkDspTalbeVio(onEnabled: () -> Unit, onDisabled: (() -> Unit)?) {
        if (ads.talbeVio.isEnabled()) {
            ads.talbeVio.load(onEnabled, {})
        } else {
            onDisabled?.invoke()
        }
    }

    /**
     * True means the type is enabled and a load was requested, not that it succeeded; the outcome
     * goes to the engine as SetAutoNewsReady.
     */
    private suspend fun loadAutoNewsIfEnabledAndNotifyEngine(): Boolean {
        if (ads.autoNews.isEnabled()) {
            ads.autoNews.load(
                    { engineMessenger.sendMessage("SelsaNixPlugin", "SetAutoNewsReady", "true") },
                    { engineMessenger.sendMessage("SelsaNixPlugin", "SetAutoNewsReady", "false") }
            )
            return true
        }
        return false
    }

    private suspend fun loadTalbeVioIfEnabledAndNotifyEngine(): Boolean {
        if (ads.talbeVio.isEnabled()) {
            // Success reports readiness through updateTalbeVioImage, which also sends the button
            // image.
            ads.talbeVio.load(
                    { updateTalbeVioImage(ads.talbeVio.image) },
                    { engineMessenger.sendMessage("SelsaNixPlugin", "SetTalbeVioReady", "false") }
            )
            return true
        }
        return false
    }

    private fun updateTalbeVioImage(image: String?) {
        // A null or empty image counts as not ready. Otherwise the image is sent as {"img": image}
        // before readiness is set to true.
        if (!image.isNullOrEmpty()) {
            val json = JSONObject()
            json.put("img", image)
            engineMessenger.sendMessage("SelsaNixPlugin", "UpdateTalbeVioButton", json.toString())
            engineMessenger.sendMessage("SelsaNixPlugin", "SetTalbeVioReady", "true")
        } else {
            engineMessenger.sendMessage("SelsaNixPlugin", "SetTalbeVioReady", "false")
        }
    }

    // Set once the legacy news manager has been initialised
    private val newsInitialized = AtomicBoolean(false)

    /**
     * Each use calls the inventory getter again rather than caching the ad object.
     */
    private val AdInventory.autoNews get() = getAutoNewsAds()
    private val AdInventory.talbeVio get() = getTalbeVio()
}
