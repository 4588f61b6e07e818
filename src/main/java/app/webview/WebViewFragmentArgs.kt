/*
 * Holds the arguments for opening a web view screen and rebuilds them from a Bundle. fromBundle
 * requires url and sourceVendorId and throws IllegalArgumentException when either key is absent or
 * holds null. For the three optional keys it falls back to the same defaults the constructor
 * declares.
 */
package app.webview

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.navigation.NavArgs as e_2

data class WebViewFragmentArgs(
  val url: String,
  val sourceVendorId: String,
  val lockOrientation: Boolean = true,
  val addCloseButtonPadding: Boolean = false,
  val orientationWhenLock: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
) : e_2 {
  @Suppress("CanBeVal", "JoinDeclarationAndAssignment")
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
      // The class loader is set before any value is read from the bundle.
      bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
      val __url : String
      if (bundle.containsKey("url")) {
        __url = bundle.getString("url")
            ?: throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      val __sourceVendorId : String
      if (bundle.containsKey("sourceVendorId")) {
        __sourceVendorId = bundle.getString("sourceVendorId")
            ?: throw IllegalArgumentException("Argument \"sourceVendorId\" is marked as non-null but was passed a null value.")
      } else {
        throw IllegalArgumentException("Required argument \"sourceVendorId\" is missing and does not have an android:defaultValue")
      }
      val _lockOrientation : Boolean
      // containsKey is checked first because getBoolean returns false for a missing key, which
      // would replace the true default of lockOrientation with false.
      if (bundle.containsKey("lockOrientation")) {
        _lockOrientation = bundle.getBoolean("lockOrientation")
      } else {
        _lockOrientation = true
      }
      val _addCloseButtonPadding : Boolean
      if (bundle.containsKey("addCloseButtonPadding")) {
        _addCloseButtonPadding = bundle.getBoolean("addCloseButtonPadding")
      } else {
        _addCloseButtonPadding = false
      }
      val _orientationWhenLock : Int
      if (bundle.containsKey("orientationWhenLock")) {
        _orientationWhenLock = bundle.getInt("orientationWhenLock")
      } else {
        _orientationWhenLock = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
      }
      // For example, a bundle holding only url and sourceVendorId yields lockOrientation true,
      // addCloseButtonPadding false and orientationWhenLock SCREEN_ORIENTATION_SENSOR_PORTRAIT.
      return WebViewFragmentArgs(__url, __sourceVendorId, _lockOrientation, _addCloseButtonPadding,
          _orientationWhenLock)
    }
  }
}
