package app.compliance.persistence

interface JsonParser {

    fun <T> fromJson(clazz: Class<T>, json: String): T
    fun <T> toJson(clazz: Class<T>, o: T): String

    /**
     * Unlike fromJson and toJson, these take a runtime type and use untyped values.
     */
    fun parseType(type: qi.b_2.b_3, json: String): Any?
    fun serializeType(type: qi.b_2.b_3, payload: Map<*, *>?): String
}
