/*
 * Holds a lazily provided JSON serializer used to parse legacy serialized events.
 */
package analytics3

import injection.JsonSerializer
import dagger.Lazy

class LegacyEventMapper(
    val jsonParser: Lazy<JsonSerializer>
)
