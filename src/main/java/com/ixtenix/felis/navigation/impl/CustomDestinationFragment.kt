/*
 * Adds a back handler when the fragment is created, with the fragment as its LifecycleOwner; the
 * handler returns true for every back press.
 */
package com.ixtenix.felis.navigation.impl

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.navigation3.requireNavigation
import com.ixtenix.felis.navigation.Navigation

class CustomDestinationFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val nav = requireNavigation()
        nav.addBackHandler(this, CustomDestinationBackHandler())
    }

    private class CustomDestinationBackHandler : Navigation.BackHandler {
        override fun onBackPressed(): Boolean {
            return true
        }
    }
}
