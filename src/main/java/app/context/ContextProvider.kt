package app.context

import android.content.Context
import callback.Loader

/**
 * Supplies a Context through Loader; obtain returns an untyped value.
 */
interface ContextProvider : Loader<Context> {

    fun obtain(): Any?

    /**
     * Saves the file at [path] of the given type to the device gallery; true on success.
     */
    suspend fun saveToGallery(path: String, type: String): Boolean
}
