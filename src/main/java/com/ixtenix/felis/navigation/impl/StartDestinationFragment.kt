/*
 * Declares a Fragment that adds nothing to the base Fragment class.
 */
package com.ixtenix.felis.navigation.impl

import androidx.fragment.app.Fragment

class StartDestinationFragment : Fragment()
