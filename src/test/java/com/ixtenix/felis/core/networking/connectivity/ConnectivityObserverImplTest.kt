/*
 * Follows ConnectivityObserverImpl through a lifecycle. On ON_START it registers one network
 * callback with the shadowed ConnectivityManager, reads its state from the capabilities set on the
 * active network and passes callback events to its listeners; on ON_STOP it unregisters. An
 * UnconfinedTestDispatcher drives its coroutines, so delayed work runs only when the scheduler is
 * advanced.
 */
package com.ixtenix.felis.core.networking.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import lifecycle.LifecycleHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ConnectivityObserverImplTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * createUnsafe lets the test fire lifecycle events without main-thread checks.
     */
    private object Owner : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun callbackLivesFromStartToStopAndTheStateFollowsTheCapabilities() {
        // INTERNET, VALIDATED and WIFI without NOT_METERED, which is why the network counts as
        // available, Wifi and metered below.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val holder = object : LifecycleHolder { override val lifecycle: Lifecycle get() = Owner.registry }
        val dispatcher = UnconfinedTestDispatcher()
        // The same dispatcher backs the scope and the dispatcher argument, so one scheduler
        // controls every delay.
        val observer = ConnectivityObserverImpl(context, holder, TestScope(dispatcher), dispatcher)
        val heard = ArrayList<String>()
        observer.addListener(object : ConnectivityObserver.OnNetworkAvailableListener {
            override fun onNetworkAvailable() { heard.add("available") }
            override fun onNetworkLost() { heard.add("lost") }
        })

        // The callback exists only after ON_START; single fails on none or more than one.
        Owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        val callback = shadowOf(manager).networkCallbacks.single()
        assertTrue(observer.isNetworkAvailable())
        assertEquals(ConnectivityObserver.ConnectionType.Wifi, observer.getConnectionType())
        assertTrue(observer.isMetered())
        assertFalse(observer.isVpnConnected())

        // Availability reaches the listener at once, with no delay.
        callback.onAvailable(manager.activeNetwork!!)
        assertEquals(listOf("available"), heard)

        // A loss is told only when the network is still gone three seconds later.
        val network = manager.activeNetwork!!
        shadowOf(manager).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        // The state is cached for 20 s of uptime.
        android.os.SystemClock.sleep(20_000)
        callback.onLost(network)
        // 2 999 ms is still inside the three seconds, so nothing is told; the next 2 ms reach 3
        // 001 ms and the loss is delivered.
        dispatcher.scheduler.advanceTimeBy(2_999)
        assertEquals(listOf("available"), heard)
        dispatcher.scheduler.advanceTimeBy(2)
        assertEquals(listOf("available", "lost"), heard)

        // ON_STOP must unregister the callback from the manager.
        Owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }
}
