package session

import com.ixtenix.felis.core.session.Session
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Calls the listener's onSessionEvent, for places that expect a function value.
 */
internal val notifySessionListener: (Session.SessionListener) -> Unit = {
    it.onSessionEvent()
}

// Reads the whole stream as UTF-8 text, closes it and trims the result
internal val readTrimmedText: (InputStream) -> String = { stream ->
    InputStreamReader(stream, Charsets.UTF_8).use { it.readText() }.trim()
}
