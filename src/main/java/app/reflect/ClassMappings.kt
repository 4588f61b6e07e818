package app.reflect

import kotlin.reflect.KClass

// Primitive classes are replaced by their boxed wrapper classes
@Suppress("UNCHECKED_CAST")
public inline fun <T : Any> KClass<T>.java(): Class<T> {
    val jClass = (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass
    // Reference types are returned unchanged, and only primitive classes are mapped.
    if (!jClass.isPrimitive) return jClass as Class<T>
    // For example, int becomes Integer. Void has no primitive wrapper, so its class is used
    // directly.
    return when (jClass.name) {
        "double" -> Double::class.javaObjectType
        "int" -> Int::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "void" -> Void::class.java
        "boolean" -> Boolean::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "short" -> Short::class.javaObjectType
        else -> jClass
    } as Class<T>
}

// Checks whether the array's component type is T or a subtype of it
public inline fun <reified T : Any> Array<*>.isArrayOf(): Boolean =
    T::class.java.isAssignableFrom(this::class.java.componentType)
