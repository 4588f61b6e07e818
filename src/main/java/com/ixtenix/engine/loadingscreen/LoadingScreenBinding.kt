/*
 * Declares a loading screen's calls: attach to an activity with a listener, report progress and
 * text, hide, reset, and show a post-loading dialog.
 */
package com.ixtenix.engine.loadingscreen

import androidx.fragment.app.FragmentActivity
import lornetia.LorneTiaListener

interface LoadingScreenBinding {

    fun attach(activity: FragmentActivity, lorneTiaListener: LorneTiaListener)
    fun setProgress(value: Float)

    fun setProgressText(text: String, current: Int = -1, total: Int = -1)

    fun hide()

    fun isShowing() : Boolean

    fun resetLoading()

    fun showPostLoadingDialog()
}
