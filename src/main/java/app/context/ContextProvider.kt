package app.context

import android.content.Context
import callback.Loader

/**
 * Supplies a Context through Loader; obtain returns an untyped value.
 */
interface ContextProvider : Loader<Context> {

    fun obtain(): Any?
}
