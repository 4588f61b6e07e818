package networking.interceptor

import android.content.Context
import callback.Loader
import okhttp3.Interceptor

/**
 * An interceptor that an SDK registers through ServiceLoader; it is loaded with the application
 * context before the client adds it after the built-in interceptors.
 */
interface CustomInterceptor : Interceptor, Loader<Context>
