/*
 * Unchecked DefaultedFragmentViolation; callers must pass a message, which may be null.
 */
package app.fragment.violation

import androidx.fragment.app.Fragment

class SetUserVisibleHintViolation(
    fragment: Fragment,
    message: String?
) : DefaultedFragmentViolation(fragment, message)
