/*
 * Second abstract FragmentViolation subclass, with the same null message default.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

abstract class DefaultedFragmentViolation(fragment: Fragment, message: String? = null) : FragmentViolation(fragment, message)
