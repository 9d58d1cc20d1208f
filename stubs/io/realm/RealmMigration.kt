/*
 * Stand-in for Realm Java's schema migration types (RealmMigration, DynamicRealm, RealmSchema,
 * RealmObjectSchema, DynamicRealmObject, FieldAttribute): Realm's native library can't load on a
 * JVM (see Realm.kt). The in-memory store starts empty each run and keeps no schema, so there is
 * never a stored version to migrate: these only let the application's migration be built. A
 * schema change made through them has nothing to act on and returns the schema.
 */
package io.realm

fun interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

class DynamicRealm internal constructor() {
    val schema: RealmSchema = RealmSchema()
}

class RealmSchema internal constructor() {
    private val classes = HashMap<String, RealmObjectSchema>()

    operator fun get(className: String): RealmObjectSchema? = classes[className]

    fun create(className: String): RealmObjectSchema = RealmObjectSchema().also { classes[className] = it }
}

enum class FieldAttribute {
    REQUIRED
}

class RealmObjectSchema internal constructor() {
    fun interface Function {
        fun apply(obj: DynamicRealmObject)
    }

    fun addField(fieldName: String, fieldType: Class<*>, vararg attributes: FieldAttribute): RealmObjectSchema = this

    fun addRealmListField(fieldName: String, objectSchema: RealmObjectSchema): RealmObjectSchema = this

    /** Runs [function] on every stored object of the class: there are none. */
    fun transform(function: Function): RealmObjectSchema = this
}

/** A stored object seen through field names; none exists, since no migration runs in memory. */
class DynamicRealmObject internal constructor(private val values: MutableMap<String, Any?>) {
    @Suppress("UNCHECKED_CAST")
    fun <E> get(fieldName: String): E = values[fieldName] as E

    fun set(fieldName: String, value: Any?) {
        values[fieldName] = value
    }
}
