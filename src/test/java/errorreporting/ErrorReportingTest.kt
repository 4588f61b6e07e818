/*
 * Drives the ErrorReporter facade after Robolectric creates ErrorReportingInitProvider, then
 * checks what reaches the Bugsnag client. It covers tagged and typed breadcrumbs, metadata
 * sections where a later value for a key replaces the earlier one, a handled exception event, and
 * the breadcrumb cap. Each test sets up the provider itself.
 */
package errorreporting

import com.bugsnag.android.Bugsnag
import com.bugsnag.android.BreadcrumbType
import com.ixtenix.felis.errorreporting.ErrorReportingInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import reporting.ErrorReporter
import reporting.EventType
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ErrorReportingTest {

    @Test
    fun breadcrumbsMetadataAndErrorsReachBugsnagThroughTheInitProvider() {
        Robolectric.setupContentProvider(ErrorReportingInitProvider::class.java)
        assertTrue(ErrorReporter.listeners!!.single() is BugsnagErrorReporting)
        val client = Bugsnag.getClient()
        // Cleared so the list compared below holds only the breadcrumbs recorded in this test.
        client.breadcrumbs.clear()

        ErrorReporter.recordTaggedBreadcrumb("Ads", "shown")
        ErrorReporter.recordTypedEvent("opened", mapOf("screen" to "main"), EventType.Navigation)
        ErrorReporter.recordEvent("Game", "level", 1)
        ErrorReporter.recordEvent("Game", "level", 2)
        ErrorReporter.recordException(IllegalStateException("boom"))

        // recordEvent adds no breadcrumb. Only the tagged one, formatted as "[tag] message", and
        // the typed one appear, in the order they were recorded.
        assertEquals(listOf("[Ads] shown", "opened"), client.breadcrumbs.map { it.message })
        assertEquals(BreadcrumbType.NAVIGATION, client.breadcrumbs[1].type)
        assertEquals(mapOf("level" to 2), client.metadata["Game"])
        val event = client.events.single()
        assertEquals("boom", event.originalError.message)
        // The enricher adds the country and keeps only breadcrumbs that carry metadata.
        assertEquals(Locale.getDefault().country, event.getMetadata("O7", "countryCode"))
        assertEquals(listOf("opened"), event.breadcrumbs.map { it.message })
        // recordException reports a handled error, so the event is not marked unhandled.
        assertFalse(event.isUnhandled)
    }

    @Test
    fun breadcrumbsAreCappedByTheResourceLimit() {
        Robolectric.setupContentProvider(ErrorReportingInitProvider::class.java)
        repeat(60) { ErrorReporter.recordBreadcrumb("b$it") }
        val crumbs = Bugsnag.getClient().breadcrumbs
        // Of 60 recorded, 50 are kept. The oldest ten are dropped, and the newest, b59, is last.
        assertEquals(50, crumbs.size)
        assertEquals("b59", crumbs.last().message)
    }
}
