package app.platform

import android.content.Context
import callback.Loader

/**
 * A Loader whose type argument is an Android Context.
 */
interface ContextProvider : Loader<Context>
