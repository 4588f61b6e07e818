package app.activityref

/** The billing core's names for the activity tracker and the continuation callback. */
typealias ActivityHolder = ActivityTracker
typealias SuccessListener = ContinuationCallback
