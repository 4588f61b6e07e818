/*
 * Abstract layer over FragmentViolation; subclasses pass fragment and optional message through.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

abstract class DefaultFragmentViolation(fragment: Fragment, message: String? = null) : FragmentViolation(fragment, message)
