/*
 * Declares the sign-in contract: queries for availability, sign-in state and connection, and
 * sign-in and sign-out. It also receives activity results, back presses and resume events,
 * registers listeners tied to a FragmentActivity, and exposes player identity and an error code.
 */
package com.ixtenix.felis.authentication

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import callback.Loader
import com.ixtenix.felis.MainActivity
import lornetia.AuthFailureRetryCallback
import state.AuthenticationStateListener

/**
 * Extends Loader with a Context argument, so every implementation also provides load(Context).
 */
interface Authentication : Loader<Context> {
    fun isAvailable(): Boolean
    fun isSignedIn(): Boolean
    fun isSignOutSupported(): Boolean
    fun isConnected(): Boolean

    fun signIn(activity: FragmentActivity)

    suspend fun awaitSignIn(activity: FragmentActivity)

    fun signOut(activity: FragmentActivity)
    fun onActivityResult(activity: MainActivity, requestCode: Int, resultCode: Int, data: Intent?)
    fun handleBackPressed(activity: MainActivity): Boolean
    fun addListener(lifecycleOwner: FragmentActivity, listener: AuthenticationListener)
    fun removeListener(listener: AuthenticationListener)
    fun onResume(activity: FragmentActivity)
    fun performAction(activity: FragmentActivity, requestCode: Int, action: AuthFailureRetryCallback)
    fun addStateListener(lifecycleOwner: FragmentActivity, listener: AuthenticationStateListener)


    /**
     * The identity getters and the error code are nullable, so callers must handle a missing
     * value.
     */
    fun getPlayerId(): String?
    fun getPlayerDisplayName(): String?
    fun getErrorCode(context: Context): Int?
    interface AuthenticationListener
}
