/*
 * DefaultedFragmentViolation subclass; fragment and nullable message go straight to the parent.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class SetRetainInstanceViolation(
    fragment: Fragment,
    message: String?
) : DefaultedFragmentViolation(fragment, message)
