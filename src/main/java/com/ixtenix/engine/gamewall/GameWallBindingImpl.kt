/*
 * Bridges game-engine calls to a native game wall view and to the game-wall ad grid, and replies
 * to the engine through EngineMessenger. View operations run on mainCoroutineScope, while ad
 * loading and showing run on scope. When the grid loads, its icons are mapped to GameWallIconData,
 * serialized to a JSON array and sent to the GameWallPlugin object. A null softView makes most
 * view calls do nothing, but ShowGameWall reports a cancelled dialog instead.
 */
package com.ixtenix.engine.gamewall

import android.app.Activity
import app.ads.inventory.AdInventory
import reporting.ErrorReporter.recordTaggedBreadcrumb
import com.ixtenix.engine.billing.BillingBinding
import com.ixtenix.engine.gamewall.data.GameWallIconData
import com.squareup.moshi.Types
import app.engine.EngineMessenger
import app.rewards.CallbackDispatcher
import app.rewards.GameWallCallback
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import injection.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.lazy.LogUtils.logger
import org.slf4j.MarkerFactory
import videogallery.ui.SoftViewController

class GameWallBindingImpl(
    activity: Activity,
    val engineMessenger: EngineMessenger,
    private val billingBinding: BillingBinding,
    private val ads: AdInventory,
    private val softView: SoftViewController?,
    private val scope: CoroutineScope,
    private val mainCoroutineScope: CoroutineScope,
    private val jsonParser: JsonSerializer,
) : GameWallBinding {

    val logMarker = MarkerFactory.getMarker("GameWallPlugin")
    private val nativeInventoryLoaded = AtomicBoolean()
    private val activityRef = WeakReference(activity)

    /**
     * The view is resumed as soon as the binding is constructed, before any engine call arrives.
     */
    init {
        softView?.resume()
    }

    override fun HideGameWall() {
        logger()
        recordTaggedBreadcrumb(logMarker.name, "HideGameWall")
        mainCoroutineScope.launch {
            softView?.stop()
        }
    }

    override fun LoadGameWallIconAds() {
        recordTaggedBreadcrumb(logMarker.name, "LoadGameWallIconAds")
        scope.launch {
            // Only the success callback acts. It marks the inventory loaded and sends icons only
            // when adIcons is non-null. The failure lambda is empty, so the engine gets no message
            // when loading fails.
            ads.getGameWallGrid().load(
                onLoad = {
                    nativeInventoryLoaded.set(true)
                    ads.getGameWallGrid().adIcons?.let { icons -> engineMessenger.sendMessage("GameWallPlugin", "OnGameWallIconAdsLoaded", parseAdIconData(icons.map { GameWallIconData(it.adId, it.iconUrl, it.name) })) }
                },
                { }
            )
        }
    }

    override fun ShowGameWall() {
        logger()
        recordTaggedBreadcrumb(logMarker.name, "ShowGameWall")
        mainCoroutineScope.launch {
            logger()
            // With no view, the engine receives _NativeDialogCancelled with an empty payload
            // rather than no reply at all.
            softView?.let {
                it.open()
            } ?: engineMessenger.sendMessage("NativeInterface", "_NativeDialogCancelled", "")
        }
    }

    override fun ShowGameWallIconAd(adId: String) {
        recordTaggedBreadcrumb(logMarker.name, "ShowGameWallIconAd")
        scope.launch {
            ads.getGameWallGrid().show(
                { },
                GameWallCallback(0, this@GameWallBindingImpl),
                CallbackDispatcher(0, this@GameWallBindingImpl),
            )
        }
    }

    override fun StartPublisher(minigameConfiguration: String) {
        recordTaggedBreadcrumb(logMarker.name, "StartPublisher")
        mainCoroutineScope.launch {
            softView?.start()
            softView?.refresh()
        }
    }


    override fun ToggleSfxSound(enabled: Boolean) {
        recordTaggedBreadcrumb(logMarker.name, "ToggleSfxSound")
        mainCoroutineScope.launch {
            softView?.destroy()
        }
    }

    override fun UpdateMinigames(minigameConfiguration: String) {
        recordTaggedBreadcrumb(logMarker.name, "UpdateMinigames")
        // Unlike the other view calls, refresh runs directly on the calling thread here, not
        // through mainCoroutineScope.
        softView?.refresh()
    }

    // Serializes the icon ad list as a JSON array of GameWallIconData
    private fun parseAdIconData(list: List<GameWallIconData>): String {
        // The parameterized type carries the element class, so the serializer writes each item as
        // a GameWallIconData object. Two icons yield a two-element JSON array.
        val type = Types.newParameterizedType(List::class.java, GameWallIconData::class.java)
        return jsonParser.toJsonType(type, list)
    }
}
