package analytics2

import app.compliance.persistence.JsonParser
import com.a11.compliance.core.analytics.StackTraceObj
import java.io.IOException

/**
 * The tag appends the ErrorType constant name to pers-save-. param2 may be null.
 */
class PersistenceSaveFailedEvent(
    persistenceMode: ErrorType,
    throwable: IOException,
    jsonParser: JsonParser,
): InvalidStateEvent(
    eventTag = "pers-save-${persistenceMode.name}",
    param2 = throwable.message,
    // The stack trace is left out when it cannot be serialised
    data = try {
        /**
         * Only an IOException from toJson is caught. Other exceptions escape the constructor.
         */
        jsonParser.toJson(StackTraceObj::class.java, StackTraceObj(throwable.stackTraceToString()))
    } catch (e: IOException) {
        null
    }
)
