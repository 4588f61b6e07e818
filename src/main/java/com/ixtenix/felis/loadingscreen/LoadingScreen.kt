/*
 * Declares a loading-screen contract: show it with label and background resources, hide or dismiss
 * it, and push progress values and progress text with optional colors.
 */
package com.ixtenix.felis.loadingscreen

import android.content.Context
import android.graphics.Color
import androidx.fragment.app.FragmentActivity
import callback.Loader

public interface LoadingScreen : Loader<Context> {
    public fun show(fragmentManager: FragmentActivity, labelRes: Int, loadingBgRes: Int)
    public fun hide()
    public fun dismiss()
    public fun setProgress(progress: Float)
    public fun setProgressText(
        text: String,
        textColor: Int = Color.WHITE,
        outlineColor: Int = -1
    )
}
