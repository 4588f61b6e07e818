/*
 * Walks the user through two confirmation dialogs and, only if both are confirmed, runs
 * cleanUserDataRequest on the background scope. Each dialog is opened through the activity's
 * navigation with its own request code. A one-shot result listener, registered just before the
 * dialog opens, reports whether the positive button was chosen. The next step is nested in that
 * callback, so cancelling either dialog ends the flow with no request sent. A failed request
 * switches back to the main scope to show a single-button failure dialog.
 */
package com.ixtenix.felis.userstate

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import api.ApiService
import app.device.EnvironmentInfo
import app.navigation.Destination
import app.navigation3.requireNavigation
import com.ixtenix.coloring.R
import com.ixtenix.engine.userstate.UserStateBinding
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.navigation.Navigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import dagger.Lazy
import app.userstate.cleanUserDataRequest
import org.slf4j.Marker
import org.slf4j.MarkerFactory

class UserStateImpl(
    internal val activity: FragmentActivity,
    internal val api: Lazy<ApiService>,
    internal val queryParamsProvider: CommonQueryParamsProvider,
    internal val environmentInfo: EnvironmentInfo,
    private val scope: CoroutineScope,
    private val mainCoroutineScope: CoroutineScope
) : UserStateBinding {

    internal val marker: Marker = MarkerFactory.getMarker("UserState")

    /**
     * Dialog work starts on the main scope because it needs the activity's navigation. The network
     * call runs on the separate scope, so the UI scope does not wait on it.
     */
    override fun clearUserData() {
        mainCoroutineScope.launch {
            showCleanDataDialog(
                activity,
                CLEAN_DATA_CONFIRMATION_REQUEST,
                R.string.fls_user_state_clean_data_first_title,
                R.string.fls_user_state_clean_data_first_content
            ) {
                showCleanDataDialog(
                    activity,
                    CLEAN_DATA_FINAL_CONFIRMATION_REQUEST,
                    R.string.fls_user_state_clean_data_final_title,
                    R.string.fls_user_state_clean_data_final_content
                ) {
                    // A successful request does nothing further here. On failure the code goes
                    // back through mainCoroutineScope, since showFailure calls navigation and
                    // activity resources.
                    scope.launch { cleanUserDataRequest(onSuccess = {}, onFail = { mainCoroutineScope.launch { showFailure() } }) }
                }
            }
        }
    }

    /**
     * No result listener is added for CLEAN_DATA_FAILURE_REQUEST, so this file ignores how the
     * failure dialog is closed.
     */
    private fun showFailure() = activity.requireNavigation().navigate(
        Destination.ConfirmationDialog(
            title = activity.getString(R.string.fls_user_state_clean_data_fail_title),
            message = activity.getString(R.string.fls_user_state_clean_data_fail_content),
            positiveButton = activity.getString(R.string.fls_user_state_clean_data_fail_button),
        ),
        CLEAN_DATA_FAILURE_REQUEST
    )

    private companion object {

        // Each request code is distinct, so a listener that checks for 155 ignores results for 156
        // and 157.
        private const val CLEAN_DATA_CONFIRMATION_REQUEST = 155

        private const val CLEAN_DATA_FINAL_CONFIRMATION_REQUEST = 156

        private const val CLEAN_DATA_FAILURE_REQUEST = 157

        // Result code that navigation returns for the positive button; any other code, including
        // cancel, counts as not confirmed.
        private const val CLEAN_DATA_CONFIRMATION_POSITIVE_RESULT = 1

        // The listener must be registered before navigate. If the order were swapped, a result
        // could arrive before anything listens for it. The UserStateBinding receiver is not used
        // in the body.
        fun UserStateBinding.showCleanDataDialog(
            activity: FragmentActivity,
            dialogRequestCode: Int,
            titleId: Int,
            contentId: Int,
            onConfirmed: () -> Unit
        ) {
            val resultHandler = object : Navigation.ResultHandler {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?): Boolean {
                    // Any other request code returns false so other listeners can handle it. Any
                    // result for this request code, such as cancel, removes this listener.
                    return if (requestCode == dialogRequestCode) {
                        activity.requireNavigation().removeResultListener(this)
                        // For example, result 1 for request 155 opens the second dialog, and
                        // result 1 for 156 starts the request. A cancel result has already removed
                        // the listener, so nothing runs.
                        if (resultCode == CLEAN_DATA_CONFIRMATION_POSITIVE_RESULT) {
                            onConfirmed()
                        }
                        true
                    } else {
                        false
                    }
                }
            }
            activity.requireNavigation().addResultListener(activity, resultHandler)
            showDialog(activity, dialogRequestCode, titleId, contentId)
        }

        // Builds a two-button confirmation. Cancel is the negative button and the clean-data label
        // is the positive one. The request code travels with the destination so the matching
        // listener gets the result.
        fun UserStateBinding.showDialog(
            host: FragmentActivity,
            requestCode: Int,
            titleId: Int,
            contentId: Int
        ) {
            host.requireNavigation().navigate(
                Destination.ConfirmationDialog(
                    title = host.getString(titleId),
                    message = host.getString(contentId),
                    negativeButton = host.getString(R.string.fls_common_cancel),
                    positiveButton = host.getString(R.string.fls_user_state_clean_data_button),
                ),
                requestCode
            )
        }
    }
}
