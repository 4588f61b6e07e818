/*
 * Forwards every Authentication call except load to an implementation looked up once, on first
 * use, through LazyServiceLoader. If the lookup yields null, nothing fails: actions do nothing,
 * Boolean queries answer false and the value getters return null. Callers can check isAvailable to
 * tell this fallback apart from a real implementation.
 */
package com.ixtenix.felis.authentication

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.ixtenix.felis.MainActivity
import ads.banner.LazyServiceLoader
import lornetia.AuthFailureRetryCallback
import state.AuthenticationStateListener

object AuthenticationDelegate : Authentication {

    /**
     * Kotlin's lazy runs the loader only once and caches the result, null included, so a lookup
     * that finds nothing is not retried. The cast accepts null but throws ClassCastException for a
     * non-null result that is not an Authentication.
     */
    private val lazyAuthentication = lazy {
        LazyServiceLoader(2).invoke() as Authentication?
    }

    private val authentication: Authentication? by lazyAuthentication


    /**
     * Does nothing and forwards nothing, so the implementation's own load is never reached through
     * this delegate.
     */
    override fun load(arg: Context) = Unit

    override fun signIn(activity: FragmentActivity) {
        authentication?.signIn(activity)
    }

    override suspend fun awaitSignIn(activity: FragmentActivity) {
        // Returns at once without suspending when no implementation exists.
        authentication?.awaitSignIn(activity)
    }

    override fun signOut(activity: FragmentActivity) {
        authentication?.signOut(activity)
    }

    override fun onActivityResult(
        activity: MainActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        authentication?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun handleBackPressed(activity: MainActivity): Boolean {
        return authentication?.handleBackPressed(activity) ?: false
    }

    override fun addListener(lifecycleOwner: FragmentActivity, listener: Authentication.AuthenticationListener) {
        authentication?.addListener(lifecycleOwner, listener)
    }

    override fun removeListener(listener: Authentication.AuthenticationListener) {
        authentication?.removeListener(listener)
    }

    override fun onResume(activity: FragmentActivity) {
        authentication?.onResume(activity)
    }

    override fun performAction(
        activity: FragmentActivity,
        requestCode: Int,
        action: AuthFailureRetryCallback
    ) {
        authentication?.performAction(activity, requestCode, action)
    }

    override fun addStateListener(
        lifecycleOwner: FragmentActivity,
        listener: AuthenticationStateListener,
    ) {
        authentication?.addStateListener(lifecycleOwner, listener)
    }

    override fun getPlayerId(): String? = authentication?.getPlayerId()

    override fun getPlayerDisplayName(): String? = authentication?.getPlayerDisplayName()

    override fun getErrorCode(context: Context): Int? = authentication?.getErrorCode(context)

    /**
     * Reading the property forces the lookup, so this is true only when it produced an
     * Authentication.
     */
    override fun isAvailable(): Boolean = authentication != null

    override fun isSignedIn(): Boolean =
        authentication?.isSignedIn() ?: false

    override fun isSignOutSupported() : Boolean =
        authentication?.isSignOutSupported() ?: false

    override fun isConnected(): Boolean = authentication?.isConnected() ?: false
}
