/*
 * Declares the navigation contract the fragments use: moving between destinations by Destination
 * objects, resource ids or a Navigator, passing a result code with an optional Bundle to
 * registered listeners, restoring state from a Bundle, and letting handlers tied to a
 * LifecycleOwner take part in back presses.
 */
package com.ixtenix.felis.navigation

import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import app.navigation.Destination
import app.navigation.Navigator

interface Navigation {

    fun setContainer(container: ViewGroup)

    //region Navigation
    fun navigate(destinations: List<Destination>, @IdRes destinationId: Int? = null)
    fun navigate(destination: Destination, @IdRes destinationId: Int? = null)
    fun navigate(@IdRes destinationId: Int, singleTop: Boolean = false, args: Bundle? = null, @IdRes popUpTo: Int? = null)
    fun <TArgs> navigateTo(navigator: Navigator<TArgs>)
    fun canNavigate(destination: Destination): Boolean
    fun navigateUp(@IdRes destinationId: Int? = null)
    fun clearBackStack(@IdRes destinationId: Int? = null)
    //endregion

    //region Results
    fun addResultCallback(owner: LifecycleOwner, callback: ResultCallback)
    fun addResultListener(owner: LifecycleOwner, listener: ResultHandler)
    fun addResultListener(listener: ResultHandler)
    fun removeResultListener(listener: ResultHandler)
    /**
     * PermissionDialogFragment calls this with code 2 alone; SystemPermissionFragment passes
     * RESULT_CANCELED or RESULT_OK with a Bundle holding "permission" and "granted".
     */
    fun setResult(resultCode: Int, output: Bundle? = null)
    //endregion

    //region Backstack
    fun restoreState(state: Bundle)
    //endregion

    //region BackTracking
    fun popBackStack(): Boolean
    fun addBackHandler(owner: LifecycleOwner, handler: BackHandler)

    fun interface BackHandler {
        fun onBackPressed(): Boolean
    }
    //endregion

    interface ResultHandler {
        /**
         * ResultHandler is a plain interface, unlike BackHandler and ResultCallback, so Kotlin
         * callers must implement it with an object rather than a lambda.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, output: Bundle?): Boolean
    }

    fun interface ResultCallback {
        fun onResult(success: Boolean)
    }
}
