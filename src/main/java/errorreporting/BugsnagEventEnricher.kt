package errorreporting

import com.bugsnag.android.Event
import com.bugsnag.android.OnErrorCallback
import kotlinx.coroutines.runBlocking
import java.util.Locale

class BugsnagEventEnricher(
    private val errorReporting: BugsnagErrorReporting
) : OnErrorCallback {
    override fun onError(event: Event): Boolean {
        if (event.isUnhandled) {
            errorReporting.component?.session?.pause()
        }

        // runBlocking holds the calling thread until the country code is resolved, so the value
        // exists before the metadata is written.
        val countryCode: String = runBlocking {
            // Fall back to the device locale when no component is available
            val component = errorReporting.component ?: return@runBlocking Locale.getDefault().country

            val initConfig = component.config.getGeneral()
            // A null or blank client country code counts as missing, so the device locale's
            // country is used instead.
            initConfig?.clientCountryCode.takeUnless { it.isNullOrBlank() }
                ?: Locale.getDefault().country
        }
        val appStoreId: String? = errorReporting.component?.appSettings?.getAppStoreGroup()

        // insert them in the meta data section for Event.
        event.addMetadata("O7", "countryCode", countryCode)
        event.addMetadata("O7", "appStoreId", appStoreId)

        // Drop entries that carry no metadata
        for (entry in event.breadcrumbs.toList()) {
            val metadata = entry.metadata
            if (metadata.isEmpty()) {
                event.breadcrumbs.remove(entry)
            }
        }

        return true // allow the report to be sent
    }
}
