/*
 * Describes navigation targets as a string resource id for a URL, an optional map of named
 * parameters and a cancelable flag. Each subclass either fixes the resource id and packs its
 * constructor arguments into the map under fixed keys, or passes the three values through
 * unchanged. Map values keep their Kotlin types, so orientations stay Int and most flags stay
 * Boolean. Several subclasses expose one ready-made instance in their companion object, created
 * once when that companion is first used.
 */
package app.navigation

import android.content.pm.ActivityInfo
import androidx.annotation.StringRes
import com.ixtenix.coloring.R

/**
 * params is null when a destination carries no arguments; mapOf keeps insertion order, so keys
 * come out in the order each subclass lists them.
 */
sealed class Destination(
    @StringRes
    val urlResId: Int,
    val params: Map<String, Any>? = null,
    val cancelable: Boolean = false,
) {
    /**
     * The base cancelable is always true here; the cancelable argument only reaches the map, as
     * the string "true" or "false" under "isCancelable". Buttons left unset hold the literal text
     * "Destination.DEFAULT_VALUE".
     */
    class ConfirmationDialog(
        title: String,
        message: String,
        positiveButton: String = "Destination.DEFAULT_VALUE",
        negativeButton: String = "Destination.DEFAULT_VALUE",
        cancelable: Boolean = true,
    ) : Destination(
        R.string.felis_navigation_confirmation_dialog_url,
        mapOf(
            "title" to title,
            "message" to message,
            "positiveButton" to positiveButton,
            "negativeButton" to negativeButton,
            "isCancelable" to cancelable.toString(),
        ),
        true,
    )

    /**
     * Carries its target in deepLink rather than in a resource: urlResId is 0 and params is null,
     * so reading only the base fields yields no target.
     */
    class DeepLink(
        val deepLink: String,
        cancelable: Boolean = false
    ) : Destination(0, null, cancelable)

    /**
     * orientation defaults to sensor landscape and is stored as an Int ActivityInfo constant;
     * cancelable keeps the base default false.
     */
    class JwCinema(
        videoId: String,
        playerId: String = "Destination.DEFAULT_VALUE",
        orientation: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
    ) : Destination(
        R.string.felis_navigation_jw_cinema_url,
        mapOf(
            "videoId" to videoId,
            "playerId" to playerId,
            "orientation" to orientation,
        )
    )

    /**
     * Same keys as JwCinema plus iapString, but orientation defaults to sensor portrait.
     */
    class JwIap(
        videoId: String,
        playerId: String = "Destination.DEFAULT_VALUE",
        iapString: String,
        orientation: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
    ) : Destination(
        R.string.felis_navigation_jw_iap_url,
        mapOf(
            "videoId" to videoId,
            "playerId" to playerId,
            "iapString" to iapString,
            "orientation" to orientation,
        )
    )

    class CustomDestination(
        @StringRes
        urlResId: Int,
        params: Map<String, Any>? = null,
        cancelable: Boolean = false,
    ) : Destination(urlResId, params, cancelable)

    class PlainDestination(
        @StringRes
        urlResId: Int,
        params: Map<String, Any>? = null,
        cancelable: Boolean = false,
    ) : Destination(urlResId, params, cancelable)

    class VideoGalleryShowcase(
        @StringRes
        urlResId: Int,
        params: Map<String, Any>? = null,
        cancelable: Boolean = false,
    ) : Destination(urlResId, params, cancelable) {
        companion object {
            /**
             * Shared instance with the showcase URL resource, no params and cancelable false.
             */
            val showcaseInstance = VideoGalleryShowcase(
                urlResId = R.string.felis_navigation_jw_videogallery_showcase_url,
            )
        }
    }

    class ProgressDialog(
        @StringRes
        urlResId: Int,
        params: Map<String, Any>? = null,
        cancelable: Boolean = false,
    ) : Destination(urlResId, params, cancelable) {
        companion object {
            /**
             * Unlike the other shared instances, this one is created with cancelable true.
             */
            val progressDialogInstance = ProgressDialog(
                urlResId = R.string.felis_navigation_progress_dialog_url,
                cancelable = true,
            )
        }
    }

    class TestingTools(
        @StringRes
        urlResId: Int,
        params: Map<String, Any>? = null,
        cancelable: Boolean = false,
    ) : Destination(urlResId, params, cancelable) {
        companion object {
            val testingToolsInstance = TestingTools(
                urlResId = R.string.felis_navigation_testing_tools_url,
            )
        }
    }

    class UserSupportDialog(
        @StringRes
        urlResId: Int,
        params: Map<String, Any>? = null,
        cancelable: Boolean = false,
    ) : Destination(urlResId, params, cancelable) {
        companion object {
            val userSupportInstance = UserSupportDialog(
                urlResId = R.string.felis_navigation_user_support_dialog_url,
            )
        }
    }

    /**
     * Flags are stored as Boolean, unlike the string flag in ConfirmationDialog;
     * orientationWhenLock defaults to sensor portrait.
     */
    class WebView2(
        url: String,
        sourceVendorId: String = "Destination.DEFAULT_VALUE",
        lockOrientation: Boolean = true,
        addCloseButtonPadding: Boolean = false,
        orientationWhenLock: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
    ) : Destination(
        R.string.felis_navigation_web_view_url,
        mapOf(
            "url" to url,
            "sourceVendorId" to sourceVendorId,
            "lockOrientation" to lockOrientation,
            "addCloseButtonPadding" to addCloseButtonPadding,
            "orientationWhenLock" to orientationWhenLock,
        )
    )

    /**
     * sourceVendorId defaults to "O7VideoGallery" rather than "Destination.DEFAULT_VALUE".
     */
    class WebViewVideoGallery(
        url: String,
        sourceVendorId: String = "O7VideoGallery",
    ) : Destination(
        R.string.felis_navigation_web_view_videogallery_url,
        mapOf(
            "url" to url,
            "sourceVendorId" to sourceVendorId,
        )
    )

    /**
     * Empty, but it lets extension members be declared on Destination.Companion.
     */
    companion object
}
