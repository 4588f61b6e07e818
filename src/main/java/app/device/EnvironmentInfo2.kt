/*
 * Extends EnvironmentInfo with the time this environment began, in milliseconds.
 */
package app.device

interface EnvironmentInfo2 : EnvironmentInfo {

    val startTimeMillis: Long
}
