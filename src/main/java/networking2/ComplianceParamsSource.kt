/*
 * Supplies compliance query parameters: the user id, the app id under the utm_source key, and
 * whether the age gate was passed.
 */
package networking2

import app.device.EnvironmentInfo
import com.ixtenix.compliance.api.Compliance

class ComplianceParamsSource(
    private val compliance: Compliance,
    private val environmentInfo: EnvironmentInfo
) : QueryParamsSource {

    companion object {

        const val PARAM_USER_ID = "uid"
        const val PARAM_APP_ID = "utm_source"
        const val PARAM_AGE_GATE_PASSED = "aGP"

    }

    override fun getParams(): LinkedHashMap<String, Any?> {
        return linkedMapOf<String, Any?>().apply {
            // A missing uid is sent as the literal text "null".
            put(PARAM_USER_ID, environmentInfo.uid ?: "null")
            put(PARAM_APP_ID, environmentInfo.appId)
            // The minor flag is negated, so a minor gives false; when the state is unknown the key
            // is left out.
            compliance.subjectDataSource.isMinor()?.not()?.let {
                put(PARAM_AGE_GATE_PASSED, it)
            }
        }
    }
}
