package unnamed

import org.slf4j.Marker
import org.slf4j.MarkerFactory

val videoGalleryMarker: Marker = MarkerFactory.getMarker("VideoGallery")

/**
 * The tree holds no list of the engine's gallery sources, so any named source is taken as one.
 */
fun String?.isSupportedSource(): Boolean = !isNullOrBlank()
