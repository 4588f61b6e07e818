/*
 * Click handler that does one of two actions, chosen by the kind number, on a target passed in
 * untyped. Kind 0 treats the target as a confirmation dialog, reports result 2 through its
 * navigation and dismisses it. Kind 1 treats the target as a news video view and flips its sound
 * between muted and audible, storing the choice in private shared preferences. Any other kind
 * throws.
 */
package app.dialog

import android.content.Context
import android.view.View
import com.ixtenix.coloring.R
import com.ixtenix.felis.ui.dialog.ConfirmationDialogFragment
import com.ixtenix.promo.news.ui.NewsVideoView
import app.navigation3.requireNavigation

class ActionClickListener(
    private val kind: Int,
    private val target: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // A target of the wrong type for its kind fails here with a ClassCastException.
                val fragment = target as ConfirmationDialogFragment
                fragment.requireNavigation().setResult(2)
                fragment.dismiss()
            }
            1 -> {
                val newsView = target as NewsVideoView
                val preferences = newsView.context.getSharedPreferences("NewsHelper.VideoNews", Context.MODE_PRIVATE)
                // Stored true means sound is on (the default), so this click mutes: true gives
                // volume 0 and stores false, while false gives volume 0.8 and stores true.
                val mute = preferences.getBoolean("soundPreference", true)
                val player = newsView.player
                // With no player, nothing changes, not even the stored preference.
                if (player != null) {
                    if (mute) {
                        player.setVolume(0.0f)
                        preferences.edit().putBoolean("soundPreference", false).apply()
                        newsView.soundButton.setImageResource(R.drawable.news_sound_off)
                    } else {
                        player.setVolume(0.8f)
                        preferences.edit().putBoolean("soundPreference", true).apply()
                        newsView.soundButton.setImageResource(R.drawable.news_sound_on)
                    }
                }
            }
            else -> throw IllegalArgumentException("case $kind is not created by the program, see ActionClickListenerUnusedCases")
        }
    }
}
