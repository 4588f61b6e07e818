/*
 * Wraps several no-argument actions over a captured value b as a Function0 chosen by switchId; ids
 * 0, 1, 2, 4, 5 and 9 are handled and every other id throws IllegalArgumentException. Id 0
 * supplies the capability lookup that VpnUsageState caches lazily. Id 2 assembles a
 * DisplayObstructionsImpl for an activity from dependencies taken out of the AppComponent
 * singleton. Ids 5 and 9 send engine messages or run an optional callback, id 1 returns what
 * MainActivity.resumeAndRefresh returns, and id 4 returns Unit.
 */
package app.callbacks

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixtenix.engine.gamewall.GameWallBindingImpl
import com.ixtenix.felis.MainActivity
import app.component2.AppComponent
import ixbevan.binding.IxbeVanBridge
import app.lazy.LogUtils
import app.notch.ChainObstructionsProvider
import app.notch.ConfigObstructionsProvider
import app.notch.CutoutObstructionsProvider
import app.notch.DeviceObstructionsProvider
import app.notch.NotchDetector
import app.obstructions.DisplayObstructionsImpl
import app.obstructions.ObstructionsProvider
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions

/**
 * Each branch casts b to the type it expects, so a switchId paired with the wrong b throws
 * ClassCastException on invoke. Any id not listed falls into the last branch, which expects
 * SelsaNixBindingImpl.
 */
class SwitchFunction0 (private val switchId: Int, private val b: Any?) : Function0<Any?> {
 override fun invoke(): Any? {
 return when (switchId) {
  0 -> {
  // Returns the delegate's NetworkCapabilities, or null, as the value VpnUsageState.vpnInUse
  // caches.
  val state = b as VpnUsageState; run {
   (state.isVpnInUseDelegate()) }
  }
  1 -> {
  val activity = b as MainActivity; run {
   MainActivity.resumeAndRefresh(activity)
  }
  }
  2 -> {
  val activity = b as Activity; run {
   val component = AppComponent.getInstance()
   // The activity must also be a ComponentActivity and a LifecycleOwner, or these casts throw
   // ClassCastException.
   val componentActivity = activity as ComponentActivity
   val lifecycleScope = (activity as LifecycleOwner).lifecycleScope
   // The cutout provider is created once and shared between both uses below
   val cutoutProvider = DoubleCheck.lazy(javax.inject.Provider { CutoutObstructionsProvider(component.getEnvironmentInfo()) })
   val ioScope = component.getDefaultDispatcher()
   // Dagger's Preconditions throws NullPointerException here if the component returned null.
   Preconditions.checkNotNullFromComponent(ioScope)
   val cutoutObstructionsProvider = cutoutProvider.get() as CutoutObstructionsProvider
   val config = component.getConfig()
   Preconditions.checkNotNullFromComponent(config)
   val androidApiObstructionsProvider = cutoutProvider.get() as CutoutObstructionsProvider
   val manufacturerObstructionsProvider = NotchDetector(component.getEnvironmentInfo())
   val defaultObstructionsProvider = DeviceObstructionsProvider(component.getEnvironmentInfo())
   // Providers reach ChainObstructionsProvider in this order: config with true, the cutout
   // provider, NotchDetector, config with false, then device defaults.
   val providers = listOf<ObstructionsProvider>(
    ConfigObstructionsProvider(config, true),
    androidApiObstructionsProvider,
    manufacturerObstructionsProvider,
    ConfigObstructionsProvider(config, false),
    defaultObstructionsProvider
   )
   Preconditions.checkNotNullFromProvides(providers)
   val chainObstructionsProvider = ChainObstructionsProvider(providers)
   val displayConfig = component.getConfig()
   Preconditions.checkNotNullFromComponent(displayConfig)

   DisplayObstructionsImpl(
    componentActivity,
    lifecycleScope,
    ioScope,
    cutoutObstructionsProvider,
    chainObstructionsProvider,
    displayConfig
   )
  }
  }
  4 -> {
  val gameWall = b as GameWallBindingImpl; run {
   val logger = LogUtils.getLogger()
   val marker = gameWall.logMarker
   Unit
  }
  }
  5 -> {
  val it = b as IxbeVanBridge; run {
   // Both messages go out in this order, each with an empty payload.
   it.engineMessenger.sendMessage("NativeInterface", "_NativeDialogCancelled", "")
       it.engineMessenger.sendMessage("NativeInterface", "SetIxbeVanClosed", "")
   Unit
  }
  }
  9 -> {
  // Returns Unit after calling a non-null function and null when none was given, so the result
  // shows whether anything ran.
  val function = b as (() -> Any?)?; run {
   if (function != null) {
    function.invoke()
    Unit
   } else {
    null
   }
  }
  }
  else -> throw IllegalArgumentException("case $switchId is not created by the program, see SwitchFunction0UnusedCases")
 }
 }
}
