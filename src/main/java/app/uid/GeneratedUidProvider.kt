/*
 * Creates a fresh uid on every call by appending a random UUID to UID_PREFIX, reports it to
 * analytics as a generate event, then logs it and returns it; nothing is stored.
 */
package app.uid

import analytics3.BaseAnalytics
import app.lazy.LogUtils.getLogger
import events.UidEvent
import org.slf4j.MarkerFactory
import java.util.UUID

/**
 * [UidProvider] implementation that always generates a new uid.
 */
internal class GeneratedUidProvider(
    private val analytics: BaseAnalytics
) : UidProvider {

    val logger = getLogger()

    override suspend fun provideUid(): String {
        // The result is UID_PREFIX followed by the 36-character text form of a random UUID.
        val uid = UID_PREFIX + UUID.randomUUID()
        analytics.logEventIfActive(
            UidEvent.Generate(
                event = "uid",
                operation = "generate",
                isReturnFile = true,
                uid = uid
            )
        )
        logger.debug(MarkerFactory.getMarker("UID"), "generated random uid: $uid")
        return uid
    }
}
