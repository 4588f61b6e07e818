package app.compliance2

/**
 * What the preference collectors ask of the renderer: load the page with its data, show it,
 * tear it down, and pass the consent form result on.
 */
interface ComplianceActionHandler {
    fun evaluate(url: String, json: String, listener: ComplianceRendererListener, showPrompt: Boolean)
    fun show()
    fun cleanUp()
    fun forward()
}
