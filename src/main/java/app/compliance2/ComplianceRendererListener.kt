/*
 * Callbacks through which the compliance screen reports display, closing, a parsed success or an
 * error message.
 */
package app.compliance2

import com.a11.compliance.core.data.internal.persistence.model.PreferenceCollectorData

interface ComplianceRendererListener {
    fun onScreenShown(screenId: String)
    fun onClose()
    fun onSuccess(complianceModuleData: PreferenceCollectorData)
    fun onError(message: String)
}
