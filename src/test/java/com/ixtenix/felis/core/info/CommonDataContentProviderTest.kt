/*
 * Checks the content provider that other apps query for shared data. The test installs the app
 * component, creates the provider under the package's authority, writes the uid file and reads
 * rows back through the content resolver. Each cursor is turned into (id, value) pairs so that
 * whole row lists can be compared at once.
 */
package com.ixtenix.felis.core.info

import android.app.Application
import android.content.pm.ProviderInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.module.AppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CommonDataContentProviderTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Must equal the authority given to the provider at creation, or the resolver has nothing to
     * route the query to.
     */
    private val authority = "${app.packageName}.o7common.contentprovider"

    /**
     * Reads column 0 as an int and column 1 as a string until moveToNext returns false; use closes
     * the cursor, and the !! fails the test on a null cursor.
     */
    private fun rows(path: String): List<Pair<Int, String?>> =
        app.contentResolver.query(Uri.parse("content://$authority/$path"), arrayOf("id", "value"), null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getInt(0) to c.getString(1) else null }.toList()
        }

    @Test
    fun siblingAppsReadTheLibraryVersionAndTheUidFile() {
        AppComponent.component = AppComponentImpl(AppModule(), app, app)
        Robolectric.buildContentProvider(CommonDataContentProvider::class.java)
            .create(ProviderInfo().also { it.authority = authority; it.packageName = app.packageName })
        // Written after the provider was created, so the expected value shows the uid is read when
        // the query runs.
        File(app.filesDir, ".uid").writeText("felis-shared")

        // The data path gives row 1 (library version) and row 2 (uid); data/2 narrows it to id 2,
        // and an unknown path throws.
        assertEquals(listOf(1 to "30.4.0", 2 to "felis-shared"), rows("data"))
        assertEquals(listOf(2 to "felis-shared"), rows("data/2"))
        assertThrows(IllegalArgumentException::class.java) { rows("other") }
    }
}
