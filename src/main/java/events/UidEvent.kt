package events

import analytics4.AnalyticsEvent

/**
 * The uid events of the uid providers, as host analytics events of group "uid". The file events
 * carry the operation as event id; the lookups in other apps carry the package name and the step
 * reached ("<provider>-<step>", "-last" on the last app tried).
 */
sealed class UidEvent(
    groupId: String,
    eventId: String,
    alwaysEnabled: Boolean = false,
    data: String? = null,
    param1: String? = null,
    param2: String? = null,
) : AnalyticsEvent(groupId = groupId, eventId = eventId, alwaysEnabled = alwaysEnabled, data = data, param1 = param1, param2 = param2) {

    class Generate(event: String, operation: String, isReturnFile: Boolean, uid: String) :
        UidEvent(event, operation, isReturnFile, param1 = uid)

    class LoadFailed(event: String, operation: String, isReturnFile: Boolean, fileException: String) :
        UidEvent(event, operation, isReturnFile, data = fileException)

    class Save(event: String, operation: String, isReturnFile: Boolean, uid: String) :
        UidEvent(event, operation, isReturnFile, param1 = uid)

    class SaveFailed(event: String, operation: String, isReturnFile: Boolean, fileException: String, uid: String) :
        UidEvent(event, operation, isReturnFile, data = fileException, param1 = uid)

    class Success(packageName: String, provider: String, step: Int, isLast: Boolean) :
        UidEvent("uid", "from-o7-app", param1 = packageName, param2 = addStep(provider, step, isLast))

    class Failure(packageName: String, provider: String, reason: String?, throwable: Throwable?, step: Int, isLast: Boolean) :
        UidEvent("uid", "from-o7-app-failed", data = reason ?: throwable?.toString(), param1 = packageName,
            param2 = addStep(provider, step, isLast))

    class Timeout(action: String, reason: String, isError: Boolean, message: String, packageNameAttempted: String, stepReached: String) :
        UidEvent(action, reason, isError, data = message, param1 = packageNameAttempted, param2 = stepReached)

    companion object {
        fun addStep(provider: String, step: Int, isLast: Boolean): String =
            "$provider-$step" + if (isLast) "-last" else ""
    }
}
