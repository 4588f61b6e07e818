package start

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * A local backend: answers the remote config with [config], the heartbeat, and other paths from
 * [answers] (404 otherwise), keeps each request's path with its query, and the analytics events uploaded to it.
 */
class LocalBackend(private val config: String, private val answers: Map<String, String> = emptyMap()) {
    val requests = CopyOnWriteArrayList<String>()
    val events = CopyOnWriteArrayList<JSONObject>()
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request.path!!
                return when (val path = request.path!!.substringBefore('?')) {
                    "/rest/talkingFriends/v5" -> MockResponse().setBody(config)
                    "/rest/data/v3/heartbeat-event" -> MockResponse().setBody("{}")
                    "/rest/data/v3/events" -> MockResponse().also {
                        JSONArray(request.body.readUtf8()).let { a -> (0 until a.length()).forEach { events += a.getJSONObject(it) } }
                    }
                    else -> answers[path]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
                }
            }
        }
        start()
    }

    /** The first uploaded event [groupAndId] ("group/event") that passes [check], waited for. */
    fun event(groupAndId: String, check: (JSONObject) -> Boolean = { true }) = await("$groupAndId in $events, requests $requests") {
        events.firstOrNull { "${it.getString("gid")}/${it.getString("eid")}" == groupAndId && check(it) }
    }
}

/** Turns the main looper until [find] gives a value (20 s at most). */
fun <T : Any> await(what: String, find: () -> T?): T {
    for (i in 1..400) {
        find()?.let { return it }
        ShadowLooper.idleMainLooper()
        Thread.sleep(50)
    }
    throw AssertionError("no $what")
}

/** The program's config, once it has loaded one. */
fun loadedConfig(): com.ixtenix.felis.core.config.Config {
    val config = (app.component2.AppComponent.instance as app.component2.AppComponentImpl).config.get()
    await("the config") { config.getConfigState().value.takeIf { it == app.config3.ConfigResult.Success } }
    return config
}

/**
 * A full start of a later run with [backend] as the stored host: the manifest's providers in their
 * order, then the launcher and the activities it starts; gives the last one.
 */
fun startProgram(backend: LocalBackend): ActivityController<Activity> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    laterRunOnline(app, backend.server)
    System.setProperty("robolectric.createActivityContexts", "true")
    val last = fullStart(app)
    System.clearProperty("robolectric.createActivityContexts")
    return last
}
