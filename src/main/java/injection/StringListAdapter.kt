/*
 * Moshi adapter that reads a StringList from a JSON array of strings or from a single string, and
 * maps JSON null to null; writing always throws.
 */
package injection

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class StringListAdapter : JsonAdapter<StringList?>() {
    override fun fromJson(reader: JsonReader): StringList? {
        val peek = reader.peek()
        if (peek == JsonReader.Token.NULL) {
            // Consumes the null token so the reader moves past this value.
            reader.nextNull<Unit>()
            return null
        }
        val list = StringList()
        if (peek == JsonReader.Token.BEGIN_ARRAY) {
            reader.beginArray()
            while (reader.hasNext()) {
                list.add(reader.nextString())
            }
            reader.endArray()
        } else {
            // A lone value becomes a one-element list, e.g. "a" reads as [a].
            list.add(reader.nextString())
        }
        return list
    }

    override fun toJson(writer: JsonWriter, value: StringList?) {
        throw IllegalStateException("serializing is not supported")
    }
}
