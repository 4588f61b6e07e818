package app.device

import com.ixtenix.coloring.R

/**
 * Mode 0 turns an empty flavor string into null. Other modes fall back to owner.appId when
 * the override is empty.
 */
internal class FlavorSupplier(private val owner: EnvironmentInfoImpl, private val mode: Int): () -> String? {
    override fun invoke(): String? = when {
        // 0 - flavor
        mode == 0 -> owner.context.getString(
            R.string.felis_app_build_flavor
        ).takeIf { it.isNotEmpty() }
        // 1 - appIdOverride
        else -> owner.context.getString(
            R.string.felis_backend_app_id_override
        ).takeIf { it.isNotEmpty() } ?: owner.appId
    }
}
