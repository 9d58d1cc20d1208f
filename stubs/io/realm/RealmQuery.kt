/*
 * Stand-in for Realm Java's queries (RealmQuery, RealmResults, Case): Realm's native library
 * can't load on a JVM (see Realm.kt). A query is a list of conditions on fields read by
 * reflection (names as the model classes declare them, "author.authorName" follows a link);
 * adjacent conditions are ANDed, or() splits the current group. RealmResults runs its query
 * again on each read, and iterates over the matches found when the iteration starts.
 */
package io.realm

import java.lang.reflect.Field
import java.text.Collator
import java.util.Locale

enum class Case {
    SENSITIVE,
    INSENSITIVE
}

class RealmQuery<E> internal constructor(private val store: RealmStore, private val clazz: Class<E>) {

    internal fun interface Condition {
        fun matches(obj: Any): Boolean
    }

    /** Conditions ORed: each term is a list of conditions ANDed. */
    private class Group : Condition {
        val terms = mutableListOf(mutableListOf<Condition>())

        override fun matches(obj: Any) = terms.any { term -> term.all { it.matches(obj) } }
    }

    private val groups = ArrayDeque<Group>().apply { add(Group()) }

    private fun add(condition: Condition): RealmQuery<E> {
        groups.last().terms.last().add(condition)
        return this
    }

    fun beginGroup(): RealmQuery<E> {
        groups.addLast(Group())
        return this
    }

    fun or(): RealmQuery<E> {
        check(groups.last().terms.last().isNotEmpty()) { "Missing left-hand side of OR" }
        groups.last().terms.add(mutableListOf())
        return this
    }

    fun endGroup(): RealmQuery<E> {
        check(groups.size > 1) { "endGroup() without a matching beginGroup()" }
        return add(groups.removeLast())
    }

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = equalTo(fieldName, value, Case.SENSITIVE)

    fun equalTo(fieldName: String, value: String?, casing: Case): RealmQuery<E> {
        val path = path(fieldName, String::class.java)
        return add { obj ->
            path.read(obj) { actual ->
                if (value == null || actual == null) actual == value
                else if (casing == Case.INSENSITIVE) fold(actual as String) == fold(value)
                else actual == value
            }
        }
    }

    fun equalTo(fieldName: String, value: Boolean?): RealmQuery<E> {
        val path = path(fieldName, Boolean::class.javaObjectType)
        return add { obj -> path.read(obj) { it == value } }
    }

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = numberEqualTo(fieldName, value)

    fun equalTo(fieldName: String, value: Long?): RealmQuery<E> = numberEqualTo(fieldName, value)

    private fun numberEqualTo(fieldName: String, value: Number?): RealmQuery<E> {
        val path = path(fieldName, Number::class.java)
        return add { obj ->
            path.read(obj) { actual ->
                if (value == null || actual == null) actual == value
                else compareNumbers(actual as Number, value) == 0
            }
        }
    }

    fun greaterThan(fieldName: String, value: Int): RealmQuery<E> {
        val path = path(fieldName, Number::class.java)
        return add { obj -> path.read(obj) { it != null && compareNumbers(it as Number, value) > 0 } }
    }

    fun contains(fieldName: String, value: String, casing: Case): RealmQuery<E> {
        val path = path(fieldName, String::class.java)
        return add { obj ->
            path.read(obj) { actual ->
                actual != null && if (casing == Case.INSENSITIVE) fold(actual as String).contains(fold(value))
                else (actual as String).contains(value)
            }
        }
    }

    /** A string or a list with at least one element. */
    fun isNotEmpty(fieldName: String): RealmQuery<E> {
        val path = path(fieldName, null)
        return add { obj ->
            path.read(obj) { actual ->
                when (actual) {
                    is String -> actual.isNotEmpty()
                    is Collection<*> -> actual.isNotEmpty()
                    null -> false
                    else -> throw IllegalArgumentException("Field '$fieldName' is neither a string nor a list")
                }
            }
        }
    }

    fun findAll(): RealmResults<E> = RealmResults(store, clazz, condition(), null)

    fun findFirst(): E? {
        val condition = condition()
        val first = store.objects(clazz).firstOrNull { condition.matches(it) } ?: return null
        ModelInfo.of(clazz).resetIgnored(first)
        return clazz.cast(first)
    }

    private fun condition(): Condition {
        check(groups.size == 1) { "Missing endGroup()" }
        return groups.first()
    }

    /** The fields that lead from the queried class to [fieldName], checked against [type]. */
    private fun path(fieldName: String, type: Class<*>?): FieldPath {
        val fields = ArrayList<Field>()
        var current: Class<*> = clazz
        for (name in fieldName.split('.')) {
            val field = ModelInfo.of(current).fields[name]
                ?: throw IllegalArgumentException("Invalid query: field '$name' not found in class '${current.simpleName}'.")
            fields.add(field)
            current = field.type
        }
        if (type != null && !type.isAssignableFrom(boxed(current))) {
            throw IllegalArgumentException("Field '$fieldName' is a ${current.simpleName}, not a ${type.simpleName}")
        }
        return FieldPath(fields)
    }

    private class FieldPath(private val fields: List<Field>) {
        /** Tests the value at the end of the path; a missing link on the way matches nothing. */
        fun read(obj: Any, test: (Any?) -> Boolean): Boolean {
            var value: Any? = obj
            for ((i, field) in fields.withIndex()) {
                value = field.get(value)
                if (value == null && i < fields.size - 1) return false
            }
            return test(value)
        }
    }

    internal companion object {
        private fun boxed(type: Class<*>): Class<*> = type.kotlin.javaObjectType

        /** Case folding as Realm does it: Latin letters only (up to Latin Extended-B). */
        fun fold(s: String): String {
            val chars = s.toCharArray()
            for (i in chars.indices) if (chars[i] <= '\u024F') chars[i] = Character.toLowerCase(chars[i])
            return String(chars)
        }

        fun compareNumbers(a: Number, b: Number): Int =
            if (a is Double || a is Float || b is Double || b is Float) a.toDouble().compareTo(b.toDouble())
            else a.toLong().compareTo(b.toLong())

        private val collator: Collator = Collator.getInstance(Locale.ROOT)

        /** Ascending, nulls first; strings by collation (case and accents grouped, lower case first). */
        fun compareValues(a: Any?, b: Any?): Int = when {
            a == null || b == null -> if (a == null) (if (b == null) 0 else -1) else 1
            a is String && b is String -> synchronized(collator) { collator.compare(a, b) }
            a is Number && b is Number -> compareNumbers(a, b)
            a is Boolean && b is Boolean -> a.compareTo(b)
            else -> throw IllegalArgumentException("Can't sort on a ${a.javaClass.simpleName}")
        }
    }
}

/**
 * The objects that match a query now: size and get() run the query again, an iteration goes
 * over the matches found when it starts, so it sees every one even if the loop changes them.
 */
class RealmResults<E> internal constructor(
    private val store: RealmStore,
    private val clazz: Class<E>,
    private val condition: RealmQuery.Condition,
    private val sortField: Field?
) : AbstractList<E>() {

    private fun current(): List<E> {
        val matches = store.objects(clazz).filter { condition.matches(it) }
        val sorted = if (sortField == null) matches
        else matches.sortedWith { a, b -> RealmQuery.compareValues(sortField.get(a), sortField.get(b)) }
        return sorted.map { clazz.cast(it) }
    }

    private fun handedOut(objects: List<E>): List<E> {
        val model = ModelInfo.of(clazz)
        for (obj in objects) model.resetIgnored(obj as Any)
        return objects
    }

    override val size: Int
        get() = current().size

    override fun get(index: Int): E = current()[index].also { ModelInfo.of(clazz).resetIgnored(it as Any) }

    override fun iterator(): Iterator<E> = handedOut(current()).iterator()

    override fun listIterator(): ListIterator<E> = handedOut(current()).listIterator()

    override fun listIterator(index: Int): ListIterator<E> = handedOut(current()).listIterator(index)

    /** The same matches sorted on [fieldName], ascending. */
    fun sort(fieldName: String): RealmResults<E> {
        val field = ModelInfo.of(clazz).fields[fieldName]
            ?: throw IllegalArgumentException("Invalid sort: field '$fieldName' not found in class '${clazz.simpleName}'.")
        return RealmResults(store, clazz, condition, field)
    }

    /** Deletes every current match from the Realm; true if there was any. */
    fun deleteAllFromRealm(): Boolean {
        store.checkWritable()
        val matches = current()
        for (obj in matches) (obj as RealmObject).deleteFromRealm()
        return matches.isNotEmpty()
    }
}
