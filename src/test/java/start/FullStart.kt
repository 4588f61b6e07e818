package start

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di.ComponentHolder
import app.module.AppModule
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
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

/**
 * The system's start of the program: the manifest's providers in its order (descending initOrder,
 * then manifest order), then the launcher activity and each activity it starts next.
 */
internal fun fullStart(app: Application) {
    val pm = app.packageManager
    val providers = pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
    for (info in providers.withIndex().sortedWith(compareBy({ -it.value.initOrder }, { it.index })).map { it.value }) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
    }
    var intent = pm.getLaunchIntentForPackage(app.packageName)
    while (intent != null) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        intent = shadowOf(app).nextStartedActivity
    }
}
