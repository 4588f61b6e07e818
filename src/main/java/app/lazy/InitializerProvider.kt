/*
 * A ContentProvider whose only work is to run the given initializer with its context when Android
 * creates the provider, so a subclass can place startup code there. Every data operation is final
 * and does nothing: queries, type lookups and inserts return null, and deletes and updates report
 * zero rows.
 */
package app.lazy

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

open class InitializerProvider(
    private val initializer: (Context) -> Unit
) : ContentProvider() {

    final override fun onCreate(): Boolean {
        // Throws instead of running the initializer without a context.
        val context = context ?: throw IllegalStateException("context is null")
        initializer(context)
        return true
    }

    final override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    final override fun getType(uri: Uri): String? {
        return null
    }

    final override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    final override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?
    ): Int {
        return 0
    }
}
