/*
 * Concrete DefaultFragmentViolation carrying the fragment and a caller-supplied, nullable message.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class GetTargetUsageViolation(
    fragment: Fragment,
    message: String?
) : DefaultFragmentViolation(fragment, message)
