/*
 * BannerAdApi implementation that keeps the engine binding; the activity is only a constructor
 * parameter.
 */
package app.banner

import adapter.BannerAdApi
import androidx.fragment.app.FragmentActivity
import com.ixtenix.engine.EngineBinding

internal class BannerAd(
    fragmentActivity: FragmentActivity,
    private val engineBinding: EngineBinding,
) : BannerAdApi
