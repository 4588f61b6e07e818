/*
 * Prefix that GeneratedUidProvider puts in front of every uid it creates.
 */
package app.uid

internal const val UID_PREFIX = "felis-"
