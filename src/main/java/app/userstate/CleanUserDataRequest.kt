/*
 * Asks the backend to clear this user's data using signed parameters and the uid, then calls
 * exactly one of the two callbacks.
 */
package app.userstate

import app.signature.SignatureMagic
import app.util.copyAsStrings
import com.ixtenix.felis.userstate.UserStateImpl
import reporting.ErrorReporter

internal suspend fun UserStateImpl.cleanUserDataRequest(
    onSuccess: () -> Unit,
    onFail: () -> Unit
) {
    val tag = marker.name
    ErrorReporter.recordTaggedBreadcrumb(tag, "clearUserData BE request")

    val args = mutableMapOf<String, String>()
    val params = queryParamsProvider.generateSignatureParams(SignatureMagic.UserStateSignatureMagic)
    args += params.copyAsStrings()
    // A missing uid is sent as an empty string instead of being left out.
    args["uid"] = environmentInfo.uid.orEmpty()

    try {
        api.get().cleanUserData(args)
    } catch (t: Throwable) {
        ErrorReporter.recordTaggedBreadcrumb(tag, "clear user data backend call fail")
        onFail()
        return
    }

    onSuccess()
}
