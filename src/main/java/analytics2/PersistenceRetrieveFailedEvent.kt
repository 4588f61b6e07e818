/*
 * Reports a failed persistence read as invalid-state: the tag is pers-retrieve- followed by the
 * ErrorType name, param2 holds the IOException message, and data holds its stack trace serialised
 * as JSON.
 */
package analytics2

import app.compliance.persistence.JsonParser
import com.a11.compliance.core.analytics.StackTraceObj
import java.io.IOException

class PersistenceRetrieveFailedEvent(
    persistenceMode: ErrorType,
    throwable: IOException,
    jsonParser: JsonParser
): InvalidStateEvent(
    eventTag = "pers-retrieve-${persistenceMode.name}",
    param2 = throwable.message,
    // The stack trace is left out when it cannot be serialised
    data = try {
        jsonParser.toJson(StackTraceObj::class.java, StackTraceObj(throwable.stackTraceToString()))
    } catch (e: IOException) {
        null
    }
)
