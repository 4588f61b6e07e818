/*
 * Persists the ad's last show time under a fixed key; the preferences are only obtained from the
 * lazy holder when a save happens.
 */
package ads.autonews

import android.content.SharedPreferences

import androidx.core.content.edit

import dagger.Lazy

internal class AutoNewsPreferences(private val prefs: Lazy<SharedPreferences>) : AutoNewsRepository {
    override fun saveLastShowTime(showTime: Long) = prefs.get().edit {
        putLong(LAST_SHOW_TIME, showTime)
    }

    companion object {
        private const val LAST_SHOW_TIME = "AutoNews.lastShowTime"
    }
}
