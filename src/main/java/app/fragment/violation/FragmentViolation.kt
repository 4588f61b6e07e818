package app.fragment.violation

import androidx.fragment.app.Fragment

/**
 * Thrown when a [Fragment] breaks a rule; keeps the offending fragment.
 */
abstract class FragmentViolation(val fragment: Fragment, message: String? = null) : RuntimeException(message)
