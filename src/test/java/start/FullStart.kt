package start

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di.ComponentHolder
import app.module.AppModule
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The full-start tests' device: a later run of the same build (so the upgrade step keeps the stored
 * backend host, [server]'s, as ServiceDiscovery keeps the host that answered), online, and the app
 * and compliance graphs new as in a new process (statics outlive a test in the sandbox).
 */
internal fun laterRunOnline(app: Application, server: MockWebServer) {
    app.getSharedPreferences("FelisCore", Context.MODE_PRIVATE).edit()
        .putString("ServiceDiscovery.appBaseUrl", server.url("/").toString().trimEnd('/')).commit()
    app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit().putLong("versionCode", 1).commit()
    val manager = app.getSystemService(ConnectivityManager::class.java)!!
    val online = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, online)
    AppComponent.component = AppComponentImpl(AppModule(), app, app)
    ComponentHolder.instance = null
    androidx.work.impl.WorkManagerImpl.setDelegate(null)
}
