package app.consent

import app.consent.model.ConsentInfo

/**
 * One compliance event handed to the SdkConfig listener; info is the event it carries.
 */
class ComplianceEvent {
    lateinit var event: ConsentInfo

    val info: ConsentInfo
        get() = event
}
