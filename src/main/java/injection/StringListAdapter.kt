package injection

import pi.a0_2
import pi.r_2
import pi.w_2

class StringListAdapter : r_2<StringList?>() {
    /**
     * JSON null gives null, an array gives all its strings, and any other value becomes a
     * one-element list, so "a" gives [a].
     */
    override fun fromJson(reader: w_2): StringList? {
        val peek = reader.I()
        if (peek == w_2.b_2.NULL) {
            // Consumes the null so the reader moves past it.
            reader.U()
            return null
        }
        val list = StringList()
        if (peek == w_2.b_2.BEGIN_ARRAY) {
            reader.a()
            while (reader.k()) {
                list.add(reader.G())
            }
            reader.e()
        } else {
            list.add(reader.G())
        }
        return list
    }

    override fun toJson(writer: a0_2, value: StringList?) {
        // The adapter is read-only: writing always throws.
        throw IllegalStateException("serializing is not supported")
    }
}
