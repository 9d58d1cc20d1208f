/*
 * Stand-in for Realm Java (io.realm): its native library is built for Android's libc and can't
 * load on a JVM. An in-memory object store with the members this app calls.
 *
 * One store per configuration name, emptied by Realm.init (each start of the app, so each
 * Robolectric test, begins with an empty database, as a fresh install would). The store keeps
 * the model objects themselves, by identity, in insertion order per class. A write transaction
 * holds the store's lock, so one thread writes at a time; a cancelled transaction undoes the
 * inserts and deletes it made (field edits stay, there is no copy to go back to).
 *
 * Realm.getDefaultInstance() returns the same Realm object for a thread each time. close() has
 * nothing to release: results and objects stay readable after it, as they do on a device while
 * another instance of the thread (a ViewModel's) keeps the Realm open.
 */
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.concurrent.locks.ReentrantLock

class Realm private constructor(internal val store: RealmStore) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    abstract class Callback {
        abstract fun onSuccess(realm: Realm)

        open fun onError(exception: Throwable) {
            throw exception
        }
    }

    fun beginTransaction() {
        store.begin()
    }

    fun commitTransaction() {
        store.commit()
    }

    fun cancelTransaction() {
        store.cancel()
    }

    /** Commits when [transaction] returns; cancels and rethrows when it throws. */
    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            if (store.inTransaction()) cancelTransaction()
            throw e
        }
        commitTransaction()
    }

    /**
     * An object already stored here: nothing to do (its fields are the stored ones). Otherwise
     * the object and every object it reaches through links and lists are stored.
     */
    fun insertOrUpdate(obj: RealmModel) {
        store.checkWritable()
        store.adopt(obj as RealmObject)
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store, clazz)

    override fun close() {
    }

    /** The in-memory store stays open: [close] releases nothing. */
    val isClosed: Boolean
        get() = false

    companion object {
        private val lock = Any()
        private val stores = HashMap<String, RealmStore>()
        private var defaultConfiguration: RealmConfiguration? = null
        private var initialized = false
        private val threadInstances = ThreadLocal.withInitial { HashMap<String, Realm>() }

        @JvmStatic
        fun init(context: Context) {
            synchronized(lock) {
                stores.clear()
                defaultConfiguration = RealmConfiguration.Builder().build()
                initialized = true
            }
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            synchronized(lock) { defaultConfiguration = configuration }
        }

        @JvmStatic
        fun getDefaultConfiguration(): RealmConfiguration? = synchronized(lock) { defaultConfiguration }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val configuration = getDefaultConfiguration()
                ?: throw IllegalStateException("Call `Realm.init(Context)` before calling this method.")
            return getInstance(configuration)
        }

        private fun getInstance(configuration: RealmConfiguration): Realm {
            val store = synchronized(lock) {
                check(initialized) { "Call `Realm.init(Context)` before calling this method." }
                stores.getOrPut(configuration.name) { RealmStore() }
            }
            val instances = threadInstances.get()
            var realm = instances[configuration.name]
            if (realm == null || realm.store !== store) {
                realm = Realm(store)
                instances[configuration.name] = realm
            }
            return realm
        }

        /** Opens the Realm on the calling Looper thread and hands it to [callback] from there, later. */
        @JvmStatic
        fun getInstanceAsync(configuration: RealmConfiguration, callback: Callback) {
            val looper = Looper.myLooper()
                ?: throw IllegalStateException("Realm instances can only be loaded asynchronously on a Looper thread.")
            Handler(looper).post {
                val realm = try {
                    getInstance(configuration)
                } catch (e: Throwable) {
                    callback.onError(e)
                    return@post
                }
                callback.onSuccess(realm)
            }
        }
    }
}

/** Only the name tells stores apart: an empty store needs no schema version, migration or compacting. */
class RealmConfiguration private constructor(internal val name: String) {
    class Builder {
        private var name = "default.realm"

        fun name(filename: String): Builder = apply { name = filename }

        fun schemaVersion(schemaVersion: Long): Builder = this

        fun migration(migration: RealmMigration): Builder = this

        fun allowQueriesOnUiThread(allowQueriesOnUiThread: Boolean): Builder = this

        fun allowWritesOnUiThread(allowWritesOnUiThread: Boolean): Builder = this

        fun compactOnLaunch(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration(name)
    }
}

/** The objects of one configuration, and its write lock. */
internal class RealmStore {
    private val tables = LinkedHashMap<Class<*>, MutableList<RealmObject>>()
    private val writeLock = ReentrantLock()
    private val undo = ArrayList<() -> Unit>()

    fun inTransaction() = writeLock.isHeldByCurrentThread

    fun begin() {
        check(!inTransaction()) { "The Realm is already in a write transaction." }
        writeLock.lock()
        undo.clear()
    }

    fun commit() {
        checkWritable()
        // Objects put into links or lists of stored objects by plain assignment are stored now.
        for (obj in all()) adoptReferences(obj)
        undo.clear()
        writeLock.unlock()
    }

    fun cancel() {
        checkWritable()
        synchronized(tables) { for (step in undo.asReversed()) step() }
        undo.clear()
        writeLock.unlock()
    }

    fun checkWritable() {
        check(inTransaction()) {
            "Cannot modify managed objects outside of a write transaction."
        }
    }

    /** The stored objects of [clazz], in insertion order (a copy). */
    fun objects(clazz: Class<*>): List<RealmObject> = synchronized(tables) { tables[clazz]?.toList() ?: emptyList() }

    private fun all(): List<RealmObject> = synchronized(tables) { tables.values.flatten() }

    fun adopt(obj: RealmObject) {
        if (obj.realmStore === this) return
        check(obj.realmStore == null) { "The object belongs to another Realm." }
        obj.realmStore = this
        val table = synchronized(tables) { tables.getOrPut(obj.javaClass) { ArrayList() }.also { it.add(obj) } }
        undo.add {
            table.remove(obj)
            obj.realmStore = null
        }
        adoptReferences(obj)
    }

    private fun adoptReferences(obj: RealmObject) {
        val model = ModelInfo.of(obj.javaClass)
        for (field in model.links) (field.get(obj) as RealmObject?)?.let { adopt(it) }
        for (field in model.lists) {
            val list = field.get(obj) as RealmList<*>? ?: continue
            list.store = this
            for (element in list) if (element is RealmObject) adopt(element)
        }
    }

    /** Removes [obj] and unlinks it from every stored link and list that held it. */
    fun delete(obj: RealmObject) {
        checkWritable()
        if (obj.realmStore !== this) return
        synchronized(tables) {
            val table = tables[obj.javaClass]!!
            val index = table.indexOfFirst { it === obj }
            table.removeAt(index)
            obj.realmStore = null
            undo.add {
                table.add(index, obj)
                obj.realmStore = this
            }
            for ((holderClass, holders) in tables) {
                val model = ModelInfo.of(holderClass)
                for (field in model.linksTo(obj.javaClass)) {
                    for (holder in holders) {
                        if (field.get(holder) === obj) {
                            field.set(holder, null)
                            undo.add { field.set(holder, obj) }
                        }
                    }
                }
                for (field in model.listsOf(obj.javaClass)) {
                    for (holder in holders) {
                        val list = field.get(holder) as RealmList<*>? ?: continue
                        for (i in list.indices.reversed()) {
                            if (list[i] === obj) {
                                list.unlinkAt(i)
                                undo.add { list.relinkAt(i, obj) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The persisted fields of a model class, found by reflection on its declared fields. */
internal class ModelInfo private constructor(clazz: Class<*>) {
    val fields = LinkedHashMap<String, Field>()
    val links = ArrayList<Field>()
    val lists = ArrayList<Field>()
    private val ignored = ArrayList<Field>()
    private val prototype: Any? by lazy { clazz.getDeclaredConstructor().newInstance() }

    init {
        var c: Class<*>? = clazz
        while (c != null && c != RealmObject::class.java && c != Any::class.java) {
            for (field in c.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                if (field.isAnnotationPresent(io.realm.annotations.Ignore::class.java)) {
                    ignored.add(field)
                    continue
                }
                fields.putIfAbsent(field.name, field)
                when {
                    RealmObject::class.java.isAssignableFrom(field.type) -> links.add(field)
                    RealmList::class.java.isAssignableFrom(field.type) -> lists.add(field)
                }
            }
            c = c.superclass
        }
    }

    fun linksTo(clazz: Class<*>): List<Field> = links.filter { it.type.isAssignableFrom(clazz) }

    fun listsOf(clazz: Class<*>): List<Field> = lists.filter { field ->
        val type = field.genericType
        val element = if (type is ParameterizedType) type.actualTypeArguments[0] else null
        element !is Class<*> || element.isAssignableFrom(clazz)
    }

    /**
     * Realm hands out a new object for each read, on which @Ignore fields have their initial
     * values; the stored object is handed out again here, so those fields are set back.
     */
    fun resetIgnored(obj: Any) {
        if (ignored.isEmpty()) return
        val initial = prototype
        for (field in ignored) field.set(obj, field.get(initial))
    }

    companion object {
        private val cache = HashMap<Class<*>, ModelInfo>()

        fun of(clazz: Class<*>): ModelInfo = synchronized(cache) { cache.getOrPut(clazz) { ModelInfo(clazz) } }
    }
}
