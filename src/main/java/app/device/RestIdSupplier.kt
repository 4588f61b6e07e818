/*
 * Mode 0 returns "Android" when the rest-id resource is empty and "Android-" plus the id
 * otherwise. Any other mode returns the locale's country, or "ZZ" when the country is empty.
 */
package app.device

import com.ixtenix.coloring.R

class RestIdSupplier(private val owner: EnvironmentInfoImpl, private val mode: Int): () -> String {
    override fun invoke(): String = when {
        // 0 - restId
        mode == 0 -> {
            val restId = owner.context.getString(R.string.felis_config_rest_id)
            if (restId.isEmpty()) {
                "Android"
            } else {
                "Android-$restId"
            }
        }
        // 1 - countryCode
        else -> owner.localeProvider.getLocale().country.takeIf { it.isNotEmpty() } ?: "ZZ"
    }
}
