/*
 * A support dialog that shows a message with the publisher name filled in and offers to open the
 * support contact form. On creation it gets the user-support component for the host activity,
 * creating it if needed, and passes itself to that component's showDialog. Tapping the new-message
 * button reads the contact form URL from Config and resolves it through the repository. It then
 * opens the URL in a web view whose orientation matches the host activity's manifest entry. The
 * close button just dismisses the dialog.
 */
package com.ixtenix.felis.usersupport.dialog

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ixtenix.coloring.R
import com.ixtenix.felis.core.config.Config
import app.usersupport.UserSupportComponent2
import com.ixtenix.felis.usersupport.databinding.FelisUserSupportDialogBinding as UserSupportBinding
import app.navigation.Destination
import usersupport.events as userSupportComponents
import app.ads.inventory.userSupportFactory
import app.dialog.BaseBindingDialogFragment
import usersupport2.UserSupportDialogInflater
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.navigation3.requireNavigation
import supporthelper.UserSupportHelper as UserSupportRepository
import app.util.getPackageInfoCompat

/**
 * @see UserSupportRepository
 */
class UserSupportDialogFragment :
    BaseBindingDialogFragment<UserSupportBinding>() {

    /**
     * Both lateinit fields must be set before fetchAndNavigate reads them, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var config: Config

    @Inject
    lateinit var repository: UserSupportRepository

    override fun getBindingInflater() = UserSupportDialogInflater

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity()
        // The component is keyed by activity, so the factory runs only when none exists yet. The
        // cast throws ClassCastException if the factory returns another component type.
        userSupportComponents.getOrCreate(activity) { userSupportFactory(activity) as UserSupportComponent2 }.showDialog(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = resources.getString(R.string.fls_user_support_new_message)
        val replacement = resources.getString(R.string.felis_app_publisher_name)
        // Replaces every occurrence of the literal placeholder, not only the first.
        binding.messageText.text = message.replace("*SUPPORTTEAM*", replacement)
        binding.newMessageButton.setOnClickListener {
            // Launched in lifecycleScope, so the fetch is cancelled if the fragment is destroyed
            // before it finishes.
            lifecycleScope.launch { fetchAndNavigate() }
        }
        binding.closeButton.setOnClickListener { dismiss() }
    }

    private suspend fun fetchAndNavigate() {
        // With no support config or no contact form URL, the tap does nothing and shows no error.
        val remote = config.getUserSupport() ?: return
        val contactFormUrl = remote.contactFormUrl ?: return
        val url = repository.resolveName(contactFormUrl)
        val activity = requireActivity()
        // Open the web view in the orientation declared for the hosting activity
        val activityInfo = activity.packageManager
            .getPackageInfoCompat(activity.packageName, PackageManager.GET_ACTIVITIES)
            .activities
            ?.firstOrNull { it.name == activity.javaClass.name }
        // Falls back to sensor portrait when the package info has no entry for this activity
        // class.
        val orientation = activityInfo?.screenOrientation ?: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        requireActivity().requireNavigation().navigate(
            Destination.WebView2(url, "O7UserSupport", true, false, orientation)
        )
    }
}
