package start

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.di.ComponentHolder
import app.module.AppModule
import androidx.startup.InitializationProvider
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.billing.api.FelisBillingInitProvider
import com.ixtenix.felis.core.FelisInitProvider
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import com.unity3d.player.UnityPlayer
import org.robolectric.shadows.ShadowLooper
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
 * The manifest's androidx.startup provider brings the process lifecycle up, as at a process start;
 * then the user opens an activity, so the app is in the foreground.
 */
internal fun foreground(): ActivityController<Activity> {
    Robolectric.buildContentProvider(InitializationProvider::class.java).create()
    return Robolectric.buildActivity(Activity::class.java).setup()
}

/** The user leaves the activity: the process lifecycle stops once its pause delay is over. */
internal fun ActivityController<Activity>.background() {
    pause().stop()
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
}

/**
 * MainActivity as the engine meets it: the app's providers, then the activity over the engine
 * stand-in, whose message queue the engine has opened.
 */
internal fun engineReadyMainActivity(app: Application): MainActivity {
    AppComponent.component = AppComponentImpl(AppModule(), app, app)
    Robolectric.buildContentProvider(ErrorReportingInitProvider::class.java).create()
    Robolectric.buildContentProvider(FelisBillingInitProvider::class.java).create()
    Robolectric.buildContentProvider(FelisInitProvider::class.java).create()
    UnityPlayer.messages.clear()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.readyToReceiveMessages()
    main.getLoadingScreen().showPostLoadingDialog()
    return main
}

/** Idles the main looper while the program works off it, until [done] or 10 seconds have passed. */
internal fun awaitMain(done: () -> Boolean) {
    val until = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
}

/**
 * The program started on a later run with [server] as the backend: the manifest's providers in
 * their order, then MainActivity; unless [open] is false, the engine says it is ready and the loading
 * screen's post-loading step runs, so the queued messages reach the engine stand-in (UnityPlayer.messages).
 */
internal fun startedMainActivity(server: MockWebServer, open: Boolean = true): com.ixtenix.felis.MainActivity {
    val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
    laterRunOnline(app, server)
    app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers!!
        .withIndex().sortedWith(compareBy({ -it.value.initOrder }, { it.index })).forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.value.name) as Class<android.content.ContentProvider>).create(it.value)
        }
    com.unity3d.player.UnityPlayer.messages.clear()
    val activity = Robolectric.buildActivity(com.ixtenix.felis.MainActivity::class.java).setup().get()
    if (!open) return activity
    activity.readyToReceiveMessages()
    activity.getLoadingScreen().showPostLoadingDialog()
    awaitMain { com.unity3d.player.UnityPlayer.messages.any { it.method == "_OnPostLoadingDialogClosed" } }
    return activity
}

/** The engine's binding over the engine stand-in: each message goes to UnityPlayer.UnitySendMessage. */
internal val engineStandIn = object : com.ixtenix.engine.EngineBinding {
    override fun sendEngineMessage(receiver: String, messageName: String, payloadIn: String) =
        UnityPlayer.UnitySendMessage(receiver, messageName, payloadIn)
    override fun start() = Unit
    override fun stop() = Unit
    override fun quitWithCustomAd() = false
    override fun showSettingsActivity() = Unit
}
