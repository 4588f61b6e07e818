package com.ixtenix.felis.core.networking.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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

    private object Owner : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun callbackLivesFromStartToStopAndTheStateFollowsTheCapabilities() {
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        val holder = object : LifecycleHolder { override val lifecycle: Lifecycle get() = Owner.registry }
        val observer = ConnectivityObserverImpl(context, holder, CoroutineScope(Dispatchers.Unconfined), Dispatchers.Unconfined)
        val heard = ArrayList<String>()
        observer.addListener(object : ConnectivityObserver.OnNetworkAvailableListener {
            override fun onNetworkAvailable() { heard.add("available") }
        })

        Owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        val callback = shadowOf(manager).networkCallbacks.single()
        assertTrue(observer.isNetworkAvailable())
        assertEquals(ConnectivityObserver.ConnectionType.Wifi, observer.getConnectionType())
        assertTrue(observer.isMetered())
        assertFalse(observer.isVpnConnected())

        callback.onAvailable(manager.activeNetwork!!)
        assertEquals(listOf("available"), heard)

        Owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }
}
