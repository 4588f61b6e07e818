/*
 * Exercises the analytics event store: a FelisDatabase built the way the app component builds it,
 * O7AnalyticsEventsUploader posting to a MockWebServer, the overflow rule of insertWithOverflow,
 * the copy of a legacy bqevent.db and EventsTrimMigration. Each test opens its own database. The
 * legacy tests write their file first because the copy happens when openDb runs. setUp and
 * tearDown bracket every test with the mock server's start and shutdown.
 */
package analytics

import android.content.ContentValues
import android.content.Context
import android.app.Application
import androidx.room.migration.Migration
import androidx.test.core.app.ApplicationProvider
import app.analytics.EventMigrationProvider
import app.component2.AppComponentImpl
import app.di2.FelisDatabaseProvider
import app.di2.LegacyDbProvider
import app.di2.ValueProvider
import app.module.AppModule
import app.signature.SignatureMagic
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEvent
import com.ixtenix.felis.core.analytics.tracker.o7.O7AnalyticsEventsUploader
import com.ixtenix.felis.core.analytics.tracker.o7.database.EventsTrimMigration
import com.ixtenix.felis.core.analytics.tracker.o7.database.FelisDatabase
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.squareup.moshi.Moshi
import dagger.internal.SetFactory
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
class O7EventStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val moshi = Moshi.Builder().build()
    /**
     * Each test enqueues exactly the responses it expects, and takeRequest then reads back what
     * the uploader sent.
     */
    private val server = MockWebServer()
    private lateinit var db: FelisDatabase

    /** CommonQueryParamsProviderImpl needs EnvironmentInfo, which waits for the compliance API. */
    private object Params : CommonQueryParamsProvider {
        /**
         * Every variant yields aId=app, which the upload test asserts as a query parameter. The
         * signature variant adds the timestamp as t.
         */
        override fun getQueryParams(signature: SignatureMagic?, condition: String) = linkedMapOf("aId" to "app")
        override suspend fun collectCommonParams(signature: SignatureMagic?) = mapOf("aId" to "app")
        override suspend fun generateSignatureParams(signature: SignatureMagic, timestamp: Long) =
            mapOf("aId" to "app", "t" to timestamp.toString())
    }

    /** The events database as O7AnalyticsTracker.load builds it over the app component. */
    private fun openDb(): FelisDatabase {
        // Wires the context and upgrade providers as the tracker does, with no extra Room
        // migrations (an empty migration set).
        val component = AppComponentImpl(AppModule(), context, context as Application)
        val contextProvider = ValueProvider(component, 0)
        val upgrade = EventMigrationProvider(LegacyDbProvider(contextProvider), ValueProvider(component, 1))
        return FelisDatabaseProvider(contextProvider, upgrade, SetFactory.empty<Migration>()).get()
    }

    /**
     * All events share timeStamp 1 and session 3, so only id and data tell them apart. The order
     * the tests see follows insertion.
     */
    private fun event(id: String, data: String? = null) = O7AnalyticsEvent(
        groupId = "g", eventId = id, timeStamp = 1L, param1 = null, param2 = null, param3 = null,
        param4 = null, param5 = null, data = data, reportingId = null, elapsedTime = null,
        appVersion = "1.0", sessionId = 3L, engineSessionId = null, network = 1,
        timeZoneOffset = 60, isOnDemand = true
    )

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() {
        // db is lateinit and only assigned inside each test, so a test that failed before openDb
        // must not touch it here.
        if (::db.isInitialized) db.close()
        server.shutdown()
    }

    private fun uploader(): O7AnalyticsEventsUploader {
        // The DAO lambda reads db when the uploader uses it, so db must be assigned before any
        // send.
        val api = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(MoshiConverterFactory.create(moshi)).build().create(EventsApi::class.java)
        return O7AnalyticsEventsUploader({ api }, Params, { db.analyticsEventsDao() })
    }

    @Test
    fun storedEventsAreUploadedOldestFirstAndDeleted() = runBlocking {
        db = openDb()
        val dao = db.analyticsEventsDao()
        listOf("a", "b", "c").forEach { dao.insertWithOverflow(event(it)) }
        server.enqueue(MockResponse().setResponseCode(200))

        // Three events are stored and the batch size is 2, so only a and b go out. After the 200
        // they are deleted and c alone remains.
        uploader().sendPendingEvents(2)

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/rest/data/v3/events", request.requestUrl!!.encodedPath)
        assertEquals("app", request.requestUrl!!.queryParameter("aId"))
        val body = request.body.readUtf8()
        assertTrue(body.contains("\"eid\":\"a\"") && body.contains("\"eid\":\"b\"") && !body.contains("\"eid\":\"c\""))
        assertEquals(listOf("c"), dao.getOldestEvents(10).map { it.eventId })
    }

    @Test
    fun failedUploadKeepsEvents() = runBlocking {
        db = openDb()
        val dao = db.analyticsEventsDao()
        dao.insertWithOverflow(event("a"))
        server.enqueue(MockResponse().setResponseCode(500).setBody("down"))

        // runCatching keeps the failure, whose message joins the HTTP code and body as "500:
        // down".
        val error = runCatching { uploader().sendPendingEvents(500) }.exceptionOrNull()

        assertEquals("500: down", error?.message)
        // The failed batch is not deleted, so the event waits for a later send.
        assertEquals(1, dao.getEventCount())
    }

    @Test
    fun fullTableIsClearedBeforeTheNextInsert() = runBlocking {
        db = openDb()
        val dao = db.analyticsEventsDao()
        // Three inserts with a limit of 3 fill the table. The fourth finds it full and clears all
        // rows before adding its own, leaving only "new".
        repeat(3) { dao.insertWithOverflow(event("e$it"), 3) }

        dao.insertWithOverflow(event("new"), 3)

        assertEquals(listOf("new"), dao.getOldestEvents(10).map { it.eventId })
    }

    private fun writeLegacy(vararg rows: Pair<Long, String>) {
        // Builds the legacy layout: table event(seqnum, data), where data holds one event
        // serialized as JSON by Moshi.
        val legacy = context.openOrCreateDatabase("bqevent.db", Context.MODE_PRIVATE, null)
        legacy.execSQL("CREATE TABLE event (seqnum INTEGER PRIMARY KEY, data TEXT)")
        rows.forEach { (seq, data) ->
            legacy.insert("event", null, ContentValues().apply { put("seqnum", seq); put("data", data) })
        }
        legacy.close()
    }

    @Test
    fun legacyEventsAreCopiedAndTheOldFileDeleted() = runBlocking {
        val json = moshi.adapter(O7AnalyticsEvent::class.java)
        writeLegacy(7L to json.toJson(event("old1")), 9L to json.toJson(event("old2")))

        db = openDb()
        val events = db.analyticsEventsDao().getOldestEvents(10)

        // The copy keeps each legacy seqnum as the sequence number, in ascending order.
        assertEquals(listOf(7 to "old1", 9 to "old2"), events.map { it.sequenceNumber to it.eventId })
        assertFalse(context.getDatabasePath("bqevent.db").exists())
    }

    @Test
    fun brokenLegacyEventWipesTheCopy() = runBlocking {
        // One valid row and one unparsable row: the whole copy is discarded, not just the bad row,
        // and the old file is still deleted.
        writeLegacy(1L to moshi.adapter(O7AnalyticsEvent::class.java).toJson(event("ok")), 2L to "{not json")

        db = openDb()

        assertEquals(0, db.analyticsEventsDao().getEventCount())
        assertFalse(context.getDatabasePath("bqevent.db").exists())
    }

    @Test
    fun trimMigrationKeepsNewest5000AndDropsHugeData() = runBlocking {
        db = openDb()
        val dao = db.analyticsEventsDao()
        // 5002 rows e0 to e5001, plus one whose data is 524289 characters long, make 5003 rows.
        repeat(5002) { dao.updateEvent(event("e$it")) }
        dao.updateEvent(event("huge", "x".repeat(524289)))

        // The migration runs directly on the open writable database.
        EventsTrimMigration(1, 2).migrate(db.openHelper.writableDatabase)

        val left = dao.getOldestEvents(6000)
        // 5003 rows cut to the newest 5000 drops e0, e1 and e2. Removing the oversized row then
        // leaves 4999, starting at e3.
        assertEquals(4999, left.size)
        assertEquals("e3", left.first().eventId)
        assertFalse(left.any { it.eventId == "huge" })
    }
}
