package start

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The system's start of the program: the manifest's providers in its order (descending initOrder,
 * then manifest order), then the launcher activity and each activity it starts next; gives the last.
 */
internal fun fullStart(app: Application): ActivityController<Activity> {
    val pm = app.packageManager
    val providers = pm.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
    for (info in providers.withIndex().sortedWith(compareBy({ -it.value.initOrder }, { it.index })).map { it.value }) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
    }
    var intent = pm.getLaunchIntentForPackage(app.packageName)
    var last: ActivityController<Activity>? = null
    while (intent != null) {
        // An activity that finished as it started the next one is paused, then stopped and destroyed once the next shows.
        val finished = last?.takeIf { it.get().isFinishing }?.pause()
        @Suppress("UNCHECKED_CAST")
        last = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        finished?.stop()?.destroy()
        // The launcher chain goes on while an activity hands on to the next and finishes.
        intent = if (last.get().isFinishing) shadowOf(app).nextStartedActivity else null
    }
    return last!!
}
