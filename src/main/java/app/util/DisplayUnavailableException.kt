package app.util

/**
 * Reported when an activity has no display to give.
 */
class DisplayUnavailableException : RuntimeException("The activity has no display")
