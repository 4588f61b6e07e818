package errorreporting

import com.bugsnag.android.e1_2
import com.bugsnag.android.k2_2
import kotlinx.coroutines.runBlocking
import java.util.Locale

class BugsnagEventEnricher(
    private val errorReporting: BugsnagErrorReporting
) : k2_2 {
    override fun a(event: e1_2): Boolean {
        if (event.a.a.f) {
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
        val appStoreId: String? = errorReporting.component?.appSettings?.getAppStoreId()

        // insert them in the meta data section for Event.
        event.a("O7", "countryCode", countryCode)
        event.a("O7", "appStoreId", appStoreId)

        // Drop entries that carry no metadata
        for (entry in event.a.l) {
            val metadata = entry.a.d
            if (metadata.isEmpty()) {
                event.a.l.remove(entry)
            }
        }

        return true // allow the report to be sent
    }
}
