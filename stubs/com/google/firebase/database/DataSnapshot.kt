/*
 * Stand-in for Firebase Realtime Database's snapshots and object mapping (DataSnapshot,
 * GenericTypeIndicator, @PropertyName, @Exclude, @IgnoreExtraProperties): the SDK isn't served by
 * the package registry here (see FirebaseDatabase.kt).
 *
 * Objects map to the tree through their public getters and setters (getX/isX/setX give "x") and
 * public fields; @PropertyName renames, @Exclude leaves out. Reading into a class needs a
 * no-argument constructor; keys the class doesn't have are skipped (with a warning unless the
 * class says @IgnoreExtraProperties). Objects keyed "0", "1", ... read as lists.
 */
package com.google.firebase.database

import android.util.Log
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/** The data at one location, as it was when the snapshot was made. */
class DataSnapshot internal constructor(val key: String?, private val data: Any?) {

    /** The data as String, Long, Double, Boolean, Map<String, Any> or List<Any>; null if there is none. */
    val value: Any?
        get() = ClassMapper.plain(data)

    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k as String, v) } ?: emptyList()

    val childrenCount: Long
        get() = ((data as? Map<*, *>)?.size ?: 0).toLong()

    fun exists(): Boolean = data != null

    fun hasChildren(): Boolean = data is Map<*, *>

    fun child(path: String): DataSnapshot {
        val parts = Path.parse(path)
        return DataSnapshot(parts.lastOrNull() ?: key, Tree.get(data, parts))
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? = ClassMapper.deserialize(data, valueType) as T?

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(t: GenericTypeIndicator<T>): T? = ClassMapper.deserialize(data, t.type()) as T?
}

/** Subclassed with the wanted type as its argument, which reflection reads back. */
abstract class GenericTypeIndicator<T> {
    internal fun type(): Type {
        var c: Class<*> = javaClass
        // Walks up to the class that extends GenericTypeIndicator directly, so a deeper subclass
        // is accepted here; Firebase rejects any subclass that is not a direct one.
        while (c.superclass != GenericTypeIndicator::class.java) c = c.superclass
        val type = c.genericSuperclass
        if (type !is ParameterizedType) throw DatabaseException("Unknown type: a GenericTypeIndicator subclass must give its type argument")
        return type.actualTypeArguments[0]
    }
}

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PropertyName(val value: String)

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude

internal object ClassMapper {

    /**
     * Chars are stored as strings and arrays as lists here, whereas Firebase's own object mapping
     * rejects both and asks for Strings and Lists instead.
     */
    fun serialize(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean, is Number -> Tree.leaf(value)
        is Char -> value.toString()
        is Enum<*> -> value.name
        is Map<*, *> -> Tree.node(value.entries.associate { (k, v) -> childKey(k) to serialize(v) })
        is Collection<*> -> Tree.node(value.withIndex().associate { (i, v) -> i.toString() to serialize(v) })
        is Array<*> -> Tree.node(value.withIndex().associate { (i, v) -> i.toString() to serialize(v) })
        else -> Tree.node(Bean.of(value.javaClass).read(value).mapValues { serialize(it.value) })
    }

    private fun childKey(key: Any?): String {
        if (key !is String) throw DatabaseException("Only maps with string keys can be stored, not ${key?.javaClass?.name}")
        if (key.isEmpty() || key.contains('/')) throw DatabaseException("Invalid key: '$key'")
        Path.parse(key)
        return key
    }

    /** Plain Java values: nodes keyed 0..n become lists when at least half of 0..max is present. */
    fun plain(data: Any?): Any? {
        if (data !is Map<*, *>) return data
        val indices = data.keys.map { (it as String).toIntOrNull() }
        val max = indices.maxOfOrNull { it ?: -1 } ?: -1
        if (indices.all { it != null && it >= 0 } && max < 2 * data.size) {
            val list = ArrayList<Any?>(arrayOfNulls<Any>(max + 1).asList())
            for ((k, v) in data) list[(k as String).toInt()] = plain(v)
            return list
        }
        return data.entries.associateTo(HashMap()) { (k, v) -> k as String to plain(v) }
    }

    fun deserialize(data: Any?, type: Type): Any? {
        if (data == null) return null
        return when (type) {
            is Class<*> -> toClass(data, type)
            is ParameterizedType -> toParameterized(data, type)
            is WildcardType -> deserialize(data, type.upperBounds[0])
            is TypeVariable<*> -> plain(data)
            else -> throw DatabaseException("Type $type is not supported")
        }
    }

    private fun toClass(data: Any, cls: Class<*>): Any? {
        val boxed = cls.kotlin.javaObjectType
        return when {
            cls == Any::class.java -> plain(data)
            cls == String::class.java -> data as? String ?: mismatch(data, cls)
            boxed == Boolean::class.javaObjectType -> data as? Boolean ?: mismatch(data, cls)
            Number::class.java.isAssignableFrom(boxed) -> toNumber(data, boxed)
            cls.isEnum -> cls.enumConstants.firstOrNull { (it as Enum<*>).name == data } ?: mismatch(data, cls)
            Iterable::class.java.isAssignableFrom(cls) -> toList(data, Any::class.java, cls)
            Map::class.java.isAssignableFrom(cls) -> toMap(data, Any::class.java, cls)
            cls.isArray -> throw DatabaseException("Arrays are not supported, use Lists instead")
            else -> toBean(data, cls)
        }
    }

    private fun toParameterized(data: Any, type: ParameterizedType): Any? {
        val raw = type.rawType as Class<*>
        val args = type.actualTypeArguments
        return when {
            Iterable::class.java.isAssignableFrom(raw) -> toList(data, args[0], raw)
            Map::class.java.isAssignableFrom(raw) -> {
                val keyType = args[0].let { if (it is WildcardType) it.upperBounds[0] else it }
                if (keyType != String::class.java) throw DatabaseException("Only maps with string keys are supported, not $keyType")
                toMap(data, args[1], raw)
            }
            else -> toBean(data, raw)
        }
    }

    private fun toNumber(data: Any, boxed: Class<*>): Number {
        if (data !is Number) mismatch(data, boxed)
        val d = data.toDouble()
        val whole = data is Long || d == Math.rint(d)
        return when (boxed) {
            Double::class.javaObjectType -> d
            Float::class.javaObjectType -> d.toFloat()
            Long::class.javaObjectType -> if (whole) data.toLong() else mismatch(data, boxed)
            Int::class.javaObjectType ->
                if (whole && data.toLong() in Int.MIN_VALUE..Int.MAX_VALUE) data.toInt() else mismatch(data, boxed)
            Short::class.javaObjectType ->
                if (whole && data.toLong() in Short.MIN_VALUE..Short.MAX_VALUE) data.toShort() else mismatch(data, boxed)
            Byte::class.javaObjectType ->
                if (whole && data.toLong() in Byte.MIN_VALUE..Byte.MAX_VALUE) data.toByte() else mismatch(data, boxed)
            else -> mismatch(data, boxed)
        }
    }

    private fun toList(data: Any, elementType: Type, raw: Class<*>): List<Any?> {
        if (!raw.isAssignableFrom(ArrayList::class.java)) throw DatabaseException("Collections of type ${raw.name} are not supported")
        val indices = (data as? Map<*, *>)?.keys?.map { (it as String).toIntOrNull() }
        // Any node whose keys are all non-negative integers is read as a list here, padded with
        // nulls up to the largest key. Firebase turns such a node into a list only when at least
        // half of 0..max is present, and fails with "Expected a List" otherwise.
        if (data !is Map<*, *> || indices == null || indices.any { it == null || it < 0 }) {
            throw DatabaseException("Expected a List while deserializing, but got a ${plain(data)?.javaClass?.name}")
        }
        val list = ArrayList<Any?>(arrayOfNulls<Any>(indices.maxOf { it!! } + 1).asList())
        for ((k, v) in data) list[(k as String).toInt()] = deserialize(v, elementType)
        return list
    }

    private fun toMap(data: Any, valueType: Type, raw: Class<*>): Map<String, Any?> {
        if (!raw.isAssignableFrom(LinkedHashMap::class.java)) throw DatabaseException("Maps of type ${raw.name} are not supported")
        // A node keyed "0", "1", ... is read as a map with those keys here. Firebase first turns
        // such a node into a List, then fails with "Expected a Map while deserializing".
        if (data !is Map<*, *>) throw DatabaseException("Expected a Map while deserializing, but got a ${data.javaClass.name}")
        return data.entries.associateTo(LinkedHashMap()) { (k, v) -> k as String to deserialize(v, valueType) }
    }

    private fun toBean(data: Any, cls: Class<*>): Any {
        if (data !is Map<*, *>) mismatch(data, cls)
        val constructor = try {
            cls.getDeclaredConstructor().apply { isAccessible = true }
        } catch (e: NoSuchMethodException) {
            throw DatabaseException("Class ${cls.name} does not define a no-argument constructor")
        }
        val obj = constructor.newInstance()
        val bean = Bean.of(cls)
        for ((k, v) in data) {
            if (!bean.write(obj, k as String, v)) {
                if (!cls.isAnnotationPresent(IgnoreExtraProperties::class.java)) {
                    Log.w("ClassMapper", "No setter/field for $k found on class ${cls.name}")
                }
            }
        }
        return obj
    }

    private fun mismatch(data: Any, cls: Class<*>): Nothing =
        throw DatabaseException("Failed to convert value of type ${plain(data)?.javaClass?.name} to ${cls.name}")

    /** The mapped properties of a class. */
    private class Bean(cls: Class<*>) {
        private val getters = LinkedHashMap<String, Method>()
        private val setters = HashMap<String, Method>()
        private val fields = LinkedHashMap<String, Field>()

        init {
            val accessors = cls.methods.filter {
                !Modifier.isStatic(it.modifiers) && it.declaringClass != Any::class.java && !it.isBridge && !it.isSynthetic
            }
            // Names annotated on any of a property's getter, setter or field hold for all three.
            val renamed = HashMap<String, String>()
            val excluded = HashSet<String>()
            fun note(beanName: String, element: java.lang.reflect.AnnotatedElement) {
                element.getAnnotation(PropertyName::class.java)?.let { renamed[beanName] = it.value }
                if (element.isAnnotationPresent(Exclude::class.java)) excluded.add(beanName)
            }
            val getterNames = HashMap<Method, String>()
            val setterNames = HashMap<Method, String>()
            for (m in accessors) {
                val n = m.name
                if (m.parameterCount == 0 && m.returnType != Void.TYPE) {
                    val beanName = when {
                        n.startsWith("get") && n.length > 3 -> decapitalize(n.substring(3))
                        n.startsWith("is") && n.length > 2 && m.returnType == java.lang.Boolean.TYPE -> decapitalize(n.substring(2))
                        else -> null
                    } ?: continue
                    getterNames[m] = beanName
                    note(beanName, m)
                } else if (m.parameterCount == 1 && n.startsWith("set") && n.length > 3) {
                    val beanName = decapitalize(n.substring(3))
                    setterNames[m] = beanName
                    note(beanName, m)
                }
            }
            var c: Class<*>? = cls
            while (c != null && c != Any::class.java) {
                for (f in c.declaredFields) if (!Modifier.isStatic(f.modifiers)) note(f.name, f)
                c = c.superclass
            }
            for ((m, beanName) in getterNames) if (beanName !in excluded) getters[renamed[beanName] ?: beanName] = m
            for ((m, beanName) in setterNames) if (beanName !in excluded) setters[renamed[beanName] ?: beanName] = m
            for (f in cls.fields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.name in excluded) continue
                fields[renamed[f.name] ?: f.name] = f
            }
        }

        fun read(obj: Any): Map<String, Any?> {
            val values = LinkedHashMap<String, Any?>()
            for ((name, m) in getters) values[name] = m.invoke(obj)
            for ((name, f) in fields) if (name !in values) values[name] = f.get(obj)
            return values
        }

        /** Sets the property named [name] from [data]; false if the class has none. */
        fun write(obj: Any, name: String, data: Any?): Boolean {
            val setter = setters[name]
            if (setter != null) {
                val value = deserialize(data, setter.genericParameterTypes[0])
                if (value != null || !setter.parameterTypes[0].isPrimitive) setter.invoke(obj, value)
                return true
            }
            val field = fields[name] ?: return false
            val value = deserialize(data, field.genericType)
            if (value != null || !field.type.isPrimitive) field.set(obj, value)
            return true
        }

        companion object {
            private val cache = HashMap<Class<*>, Bean>()

            fun of(cls: Class<*>): Bean = synchronized(cache) { cache.getOrPut(cls) { Bean(cls) } }

            private fun decapitalize(s: String): String =
                if (s.length > 1 && s[0].isUpperCase() && s[1].isUpperCase()) s
                else s.replaceFirstChar { it.lowercaseChar() }
        }
    }
}
