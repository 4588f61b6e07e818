package analytics3

import injection.JsonSerializer
import si.a_2

class LegacyEventMapper(
    val jsonParser: a_2<JsonSerializer>
)
