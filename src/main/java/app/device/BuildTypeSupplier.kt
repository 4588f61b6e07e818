/*
 * Returns one value chosen by mode. Mode 0 upper-cases the build-type string resource with
 * Locale.ROOT and passes it to AppBuildType.valueOf, which throws when no constant has that name.
 * Any other mode returns the context's package name.
 */
package app.device

import com.ixtenix.coloring.R
import com.ixtenix.felis.core.info.AppBuildType
import java.util.Locale

internal class BuildTypeSupplier(private val owner: EnvironmentInfoImpl, private val mode: Int): () -> Any {
    override fun invoke(): Any = when {
        // 0 - buildType
        mode == 0 -> AppBuildType.valueOf(
            owner.context.getString(
                R.string.felis_app_build_type
            ).uppercase(Locale.ROOT)
        )
        // 1 - appId
        else -> owner.context.packageName
    }
}
