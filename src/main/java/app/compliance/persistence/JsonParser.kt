package app.compliance.persistence

interface JsonParser {

    fun <T> fromJson(clazz: Class<T>, json: String): T
    fun <T> toJson(clazz: Class<T>, o: T): String

    /**
     * Unlike fromJson and toJson, these take a runtime type and use untyped values.
     */
    fun parseType(type: java.lang.reflect.Type, json: String): Any?
    fun serializeType(type: java.lang.reflect.Type, payload: Map<*, *>?): String
}
