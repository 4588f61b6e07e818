/*
 * Mode 0 returns the app language string resource. Any other mode returns the token stored in
 * preferences; on the first call it creates a random UUID and stores it, so later calls return the
 * same value.
 */
package app.device

import com.ixtenix.coloring.R
import java.util.UUID

internal class LanguageSupplier(private val owner: EnvironmentInfoImpl, private val mode: Int): () -> String {
    override fun invoke(): String = when {
        // 0 - appLocale
        mode == 0 -> owner.context.getString(R.string.o7feliscore_app_language)
        // 1 - appToken, generated and stored on first use
        else -> owner.prefs.get().getString("EnvironmentInfo.appToken", null) ?: UUID.randomUUID().toString().apply {
            val editor = owner.prefs.get().edit()
            editor.putString("EnvironmentInfo.appToken", this)
            editor.apply()
        }
    }
}
