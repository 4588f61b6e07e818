package usersupport

import com.ixtenix.engine.promo.SelsaNixManager

import kotlinx.coroutines.launch

import app.config3.ConfigResult
import app.config3.VideoGallery

// kind 0 reacts to config state changes for a UserSupportImpl, any other kind to a SelsaNixManager
internal class ConfigChangeHandler(val kind: Int, val target: Any?) : Function1<Any?, Unit> {
    override fun invoke(value: Any?): Unit {
        when (kind) {
            0 -> {
                // These casts throw ClassCastException when kind does not match the value and
                // target types.
                val event = value as ConfigResult
                val owner = target as UserSupportImpl
                // Only a loaded config triggers a re-check; other states are ignored.
                if (event is ConfigResult.Success) {
                    owner.scope.launch {
                        owner.handleConfigPendingMessageStatus()
                    }
                }
            }

            else -> {
                // The cast only checks that the value is the news config section. Any value,
                // null included, triggers a reload.
                value as VideoGallery?
                val selsaNixManager = target as SelsaNixManager
                selsaNixManager.newsPlugin.reloadNews()
            }
        }
    }
}
