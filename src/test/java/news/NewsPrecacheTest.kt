/*
 * Runs NewsPreparer's precache against a mock server that returns a fixed byte array under /img/
 * and 404 for any other path. The precache helper parses a response as the manual news does and
 * marks creatives whose app is installed. It then points a preparer at the server's /news/ base
 * URL and the promocreatives folder, builds the items, starts precaching and pumps the main looper
 * until the loads are done or 5 s pass. The tests check resolution of relative image URLs, cache
 * files named by the SHA-1 of the URL, reuse of a cached file with no new request, skipping of
 * installed-app creatives, and that a failed download leaves neither data nor file.
 */
package news

import android.app.Application
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import app.talbevio.ShowPolicy
import app.talbevio.TalbeVioCreativeParser
import app.talbevio.TalbeVioDataParser
import cache.CachePool
import java.io.File
import java.security.MessageDigest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import resolver.UrlResolver

@RunWith(RobolectricTestRunner::class)
class NewsPrecacheTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A short byte array that the server returns and that the tests compare with both the loaded
     * data and the cache files.
     */
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/img/")) MockResponse().setBody(Buffer().write(png)) else MockResponse().setResponseCode(404)
        }
        // The server is started at construction, so server.url works inside the creative builders
        // and the helper.
        start()
    }
    /**
     * The cache folder sits under the app's files directory; the preparer writes into it and the
     * tests read the same path.
     */
    private val cacheDir = File(app.filesDir, "promocreatives").path

    @After
    fun stop() = server.shutdown()

    private fun creative(id: String, background: String) = JSONObject()
        .put("id", id).put("ts", 1_700_000_000_000L).put("bIU", background).put("bIP", "top")
        .put("cU", "http://localhost/click").put("btIU", "http://localhost/button.png")
        .put("bT", Base64.encodeToString("Play".toByteArray(), Base64.NO_WRAP)).put("bTy", "lime")

    /** The news response parsed as the manual-news manager does, then its creatives precached. */
    private fun precache(vararg creatives: JSONObject, installed: Set<String> = emptySet()): NewsPreparer {
        // Each call installs a new app component, while files in the cache folder stay on disk
        // between calls within one test.
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        val parser = TalbeVioDataParser().apply { menuItemCache = TalbeVioCreativeParser(); defaultShowPolicy = ShowPolicy.NONE }
        val data = parser.parseNewsData(JSONObject().put("cs", JSONArray(creatives.toList())).put("pS", "all").put("mCP", 4)) as NewsData
        // The managers mark creatives whose advertised app is on the device.
        for (creative in data.creatives) (creative as NewsCreativeData).advertisedAppInstalled = creative.creativeId in installed
        val preparer = NewsPreparer().apply {
            this.data = data
            resolver = UrlResolver()
            // The trailing slash matters: with base "/news/", "../img/a.png" resolves to
            // "/img/a.png", which the server serves.
            baseUrl = server.url("/news/").toString()
            cachePool = CachePool()
            cacheDir = this@NewsPrecacheTest.cacheDir
        }
        preparer.buildItems()
        preparer.precache(false)
        val deadline = System.currentTimeMillis() + 5_000
        // Outcomes reach the preparer through the main looper; each load counts in state until then.
        while ((preparer.state != 0 || preparer.items.any { !it.isBackgroundFinished }) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()
        return preparer
    }

    /**
     * Lowercase hex SHA-1 of the URL string, two digits per byte, which is the file name the cache
     * is expected to use.
     */
    private fun sha1(text: String) = MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun creativeImagesComeFromTheServerAndAreCachedUnderPromocreatives() {
        // A relative image url is resolved against the news base url.
        val items = precache(creative("a", "../img/a.png"), creative("b", server.url("/img/b.png").toString())).items

        assertEquals(2, items.size)
        for (item in items) {
            assertTrue(item.isBackgroundReady)
            assertArrayEquals(png, item.backgroundLoader.data)
            assertArrayEquals(png, File(cacheDir, sha1(item.backgroundLoader.url)).readBytes())
        }
        assertEquals(server.url("/img/a.png").toString(), items[0].backgroundLoader.url)
        // Two requests, one for each image.
        assertEquals(2, server.requestCount)
        // A second precache of the same image reads the cached file, with no new request.
        assertArrayEquals(png, precache(creative("a", "../img/a.png")).items.single().backgroundLoader.data)
        // The count stays at 2, which proves the data came from the file.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun aCreativeForAnInstalledAppGetsNoItemAndNoDownload() {
        val preparer = precache(creative("mine", server.url("/img/mine.png").toString()), creative("new", server.url("/img/new.png").toString()), installed = setOf("mine"))

        // Creative "mine" is marked installed, so only "new" gets an item.
        assertEquals(listOf("new"), preparer.items.map { it.creativeData.creativeId })
        // takeRequest returns the first recorded request, and it is the image of the creative that
        // was not skipped.
        assertEquals("/img/new.png", server.takeRequest().path)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aFailedDownloadEndsTheLoadWithoutDataOrCacheFile() {
        // The path is not under /img/, so the server answers 404.
        val preparer = precache(creative("gone", server.url("/missing.png").toString()))
        val loader = preparer.items.single().backgroundLoader

        assertTrue(loader.done)
        assertFalse(loader.isReady)
        // The failed load leaves no file named after its URL.
        assertFalse(File(cacheDir, sha1(loader.url)).exists())
        // The failed load has ended, so the preparer's in-flight count is back at zero.
        assertEquals(0, preparer.state)
    }
}
