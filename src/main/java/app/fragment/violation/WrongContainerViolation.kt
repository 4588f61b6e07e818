/*
 * DefaultFragmentViolation subclass storing the fragment and a nullable message unchanged.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class WrongContainerViolation(
    fragment: Fragment,
    message: String?
) : DefaultFragmentViolation(fragment, message)
