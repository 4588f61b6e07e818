/*
 * Serves a read-only table of two rows through a content provider whose authority comes from the
 * host package name: a version string with id 1 and an identifier with id 2. A query on .../data
 * returns both rows, and .../data/1 or .../data/2 returns one. Insert, update and delete change
 * nothing. The identifier is read from a preferences-based provider first, with a file-based
 * provider as the fallback, and both are built from the global app component.
 */
package com.ixtenix.felis.core.info

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import app.component2.AppComponent
import app.component2.AppComponentImpl
import kotlinx.coroutines.runBlocking
import app.lazy.LogUtils
import markers.Markers
import org.slf4j.MarkerFactory
import app.uid.LocalFileUidProvider
import app.uid.PreferencesUidProvider
import java.util.Objects
import dagger.internal.DoubleCheck

class CommonDataContentProvider : ContentProvider() {
    private val logger = LogUtils.getLogger()
    
    companion object Authority {
        // The fixed suffix appended to the package name gives each host app its own authority.
        internal fun getAuthority(packageName: String): String = "$packageName.o7common.contentprovider"
    }
    
    /**
     * Lazy so that context, which requireNotNull demands, is read on first use rather than at
     * construction; code 1 is the collection and code 2 a numbered row.
     */
    private val uriMatcher by lazy {
        val authority = getAuthority(requireNotNull(context).packageName)
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(authority, "data", 1)
            addURI(authority, "data/#", 2)
        }
    }
    
    override fun onCreate(): Boolean {
        return true
    }
    
    override fun query(
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
    ): Cursor {
        // -1 selects all rows, otherwise the id from the path
        val key = when (uriMatcher.match(uri)) {
            1    -> -1
            // For example, data/99999999999 matches the # pattern but overflows toInt, so the
            // NumberFormatException comes out wrapped in an IllegalArgumentException.
            2    -> try {
                (uri.lastPathSegment
                        ?: throw IllegalArgumentException("Invalid path segment: $uri")).toInt()
            } catch (e: Throwable) {
                throw IllegalArgumentException("Invalid URI: $uri", e)
            }
            else ->
                throw IllegalArgumentException("Invalid URI: $uri")
        }
        
        val cursor = MatrixCursor(arrayOf("id", "value"))
        Objects.toString(uri)
        
        // Any other numeric id, e.g. data/7, matches no branch and returns an empty cursor that
        // has only the column names.
        when (key) {
            -1 -> {
                Markers.getMarker()
                cursor.addRow(arrayOf(1, "30.4.0"))
                cursor.addUidRow()
            }
            1  -> {
                Markers.getMarker()
                cursor.addRow(arrayOf(1, "30.4.0"))
            }
            2  ->
                cursor.addUidRow()
        }
        
        return cursor
    }
    
    override fun getType(uri: Uri): String {
        return when (uriMatcher.match(uri)) {
            1    -> ContentResolver.CURSOR_DIR_BASE_TYPE + "/data"
            2    -> ContentResolver.CURSOR_ITEM_BASE_TYPE + "/data"
            else ->
                throw IllegalArgumentException("Invalid URI: $uri")
        }
    }
    
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }
    
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
    
    override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
    
    private fun MatrixCursor.addUidRow() {
        // runBlocking holds the calling thread until the suspend lookups finish, and the cast
        // throws if the global component is another implementation. The file provider is consulted
        // only when the preferences value is null.
        val uid = runBlocking {
            val component = AppComponent.instance as AppComponentImpl
            PreferencesUidProvider(DoubleCheck.lazy(component.deferredCore)).getUid()
                    ?: LocalFileUidProvider(component.context, component.analytics.get(), component.ioDispatcher.get()).provideUid()
        }
        MarkerFactory.getMarker("UID")
        addRow(arrayOf(2, uid))
    }
}
