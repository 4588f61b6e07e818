/*
 * Direct FragmentViolation subclass; the message is required at construction, though nullable.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class ReuseViolation(
    fragment: Fragment,
    message: String?
) : FragmentViolation(fragment, message)
