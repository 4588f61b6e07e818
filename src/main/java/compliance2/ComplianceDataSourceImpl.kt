/*
 * Reads compliance values from a shared-preferences provider on each access: gender through a
 * fixed key and birth year through a provider extension.
 */
package compliance2

import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.a11.compliance.core.data.internal.sharedpreferences.birthYear

class ComplianceDataSourceImpl(
    private val provider: SharedPreferencesDataProvider
) : ComplianceDataSource {
    /**
     * Nothing is cached here, so each read reflects the provider's current value.
     */
    override val gender: String?
        get() = provider.getString("O7Compliance_Gender")

    override val birthYear: Int?
        get() = provider.birthYear
}
