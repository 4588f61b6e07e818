/*
 * Shared slf4j marker for tagging EngineMessenger log output within this module.
 */
package app.engine

import org.slf4j.Marker
import org.slf4j.MarkerFactory

internal val logMarker: Marker = MarkerFactory.getMarker("EngineMessenger")
