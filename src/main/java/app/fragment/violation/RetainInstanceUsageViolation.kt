/*
 * Unchecked exception directly under FragmentViolation, keeping the offending fragment and
 * message.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class RetainInstanceUsageViolation(
    fragment: Fragment,
    message: String?
) : FragmentViolation(fragment, message)
