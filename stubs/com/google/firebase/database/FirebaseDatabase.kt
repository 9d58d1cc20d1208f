/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database): the SDK isn't served by
 * the package registry here, and no database server is reachable. Each database (one per URL) is
 * a JSON-like tree kept in memory, with the members this app calls.
 *
 * Starting data: if the system property cuisine.firebase.db.dir (or the environment variable
 * CUISINE_FIREBASE_DB_DIR) names a folder, each database starts from a JSON file in it, as a
 * database export is written: <database name>.json, where the name is the first label of the
 * URL's host (https://my-faq.firebaseio.com/ -> my-faq.json, case ignored) and default.json
 * for FirebaseDatabase.getInstance(). JSON arrays are stored as objects keyed "0", "1", ...
 *
 * The data belongs to the running application: when another Application object is current (a
 * new Robolectric test), every database starts again from its file, and the listeners of the
 * previous one are dropped.
 *
 * Listeners are called on the main thread, posted to its Looper: once when added, and for
 * addValueEventListener again after each write that changes the data at their location.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.SecureRandom
import java.util.TreeMap

class FirebaseDatabase private constructor(private val name: String) {

    private var repo: Repo? = null
    private var repoApp: Any? = null

    /** The tree of the current application, read from the starting file when there is a new one. */
    internal fun repo(): Repo = synchronized(this) {
        val app = currentApplication()
        var current = repo
        if (current == null || app !== repoApp) {
            current = Repo(loadStartingData(name))
            repo = current
            repoApp = app
        }
        current
    }

    fun getReference(): DatabaseReference = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, Path.parse(path))

    companion object {
        private const val DEFAULT_NAME = "default"
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance(DEFAULT_NAME)

        @JvmStatic
        fun getInstance(url: String): FirebaseDatabase {
            val host = Regex("^[A-Za-z][A-Za-z0-9+.-]*://([^/:?#]+)").find(url)?.groupValues?.get(1)
                ?: throw DatabaseException("Invalid database URL: $url")
            return instance(host.substringBefore('.').lowercase())
        }

        private fun instance(name: String) = synchronized(instances) {
            instances.getOrPut(name) { FirebaseDatabase(name) }
        }

        private fun currentApplication(): Any? = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
        } catch (e: ReflectiveOperationException) {
            null
        }

        private fun loadStartingData(name: String): Any? {
            val dir = System.getProperty("cuisine.firebase.db.dir") ?: System.getenv("CUISINE_FIREBASE_DB_DIR")
                ?: return null
            val file = File(dir).listFiles()?.firstOrNull { it.name.equals("$name.json", ignoreCase = true) }
                ?: return null
            val text = file.readText().trim()
            val json: Any = if (text.startsWith("[")) JSONArray(text) else JSONObject(text)
            return fromJson(json)
        }

        private fun fromJson(json: Any?): Any? = when (json) {
            null, JSONObject.NULL -> null
            is JSONObject -> Tree.node(json.keys().asSequence().associateWith { fromJson(json.get(it)) })
            is JSONArray -> Tree.node((0 until json.length()).associate { it.toString() to fromJson(json.get(it)) })
            else -> Tree.leaf(json)
        }
    }
}

open class Query internal constructor(internal val database: FirebaseDatabase, internal val path: List<String>) {

    /** Calls [listener] with the data here now and after every change to it, until removed. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.repo().listen(path, listener, persistent = true)
        return listener
    }

    /** Calls [listener] once with the data here. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.repo().listen(path, listener, persistent = false)
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.repo().unlisten(path, listener)
    }
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path) {

    /** The last part of the path; null at the root. */
    val key: String?
        get() = path.lastOrNull()

    /** The location at [pathString] below this one ("a/b" goes two levels down, "" stays here). */
    fun child(pathString: String): DatabaseReference = DatabaseReference(database, path + Path.parse(pathString))

    /** A new child location with a unique key that sorts after the keys made before it. */
    fun push(): DatabaseReference = DatabaseReference(database, path + PushKeys.next())

    /** Writes [value] here (objects through their getters and public fields); null removes the data. */
    fun setValue(value: Any?): Task<Void> {
        database.repo().set(path, ClassMapper.serialize(value))
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

/** Why a listener was cancelled. This stand-in denies no read, so none is ever made. */
class DatabaseError internal constructor(val code: Int, val message: String)

class DatabaseException internal constructor(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

internal object Path {
    private val forbidden = Regex("[.#$\\[\\]]")

    fun parse(path: String): List<String> {
        val parts = path.split('/').filter { it.isNotEmpty() }
        for (part in parts) {
            if (forbidden.containsMatchIn(part)) {
                throw DatabaseException("Invalid Firebase Database path: $path. Paths must not contain '.', '#', '$', '[', or ']'")
            }
        }
        return parts
    }
}

/** 20 characters: 8 for the time in ms, 12 random; within one ms the random part counts up. */
internal object PushKeys {
    private const val ALPHABET = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
    private val random = SecureRandom()
    private var lastTime = -1L
    private val lastRandom = IntArray(12)

    @Synchronized
    fun next(): String {
        val now = System.currentTimeMillis()
        if (now == lastTime) {
            var i = 11
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0
                i--
            }
            if (i >= 0) lastRandom[i]++
        } else {
            for (i in 0 until 12) lastRandom[i] = random.nextInt(64)
            lastTime = now
        }
        val key = CharArray(20)
        var time = now
        for (i in 7 downTo 0) {
            key[i] = ALPHABET[(time % 64).toInt()]
            time /= 64
        }
        for (i in 0 until 12) key[8 + i] = ALPHABET[lastRandom[i]]
        return String(key)
    }
}

/**
 * The data: immutable nodes (sorted maps of child key to value) and leaves (String, Long,
 * Double, Boolean). A write copies the nodes on its path, so a snapshot keeps the data it was
 * given. Empty nodes don't exist.
 */
internal object Tree {
    /** Keys that are 32-bit integers first, by value, then the others in string order. */
    val keyOrder = Comparator<String> { a, b ->
        val ia = a.toIntOrNull()
        val ib = b.toIntOrNull()
        when {
            ia != null && ib != null -> ia.compareTo(ib)
            ia != null -> -1
            ib != null -> 1
            else -> a.compareTo(b)
        }
    }

    fun node(children: Map<String, Any?>): Any? {
        val map = TreeMap<String, Any>(keyOrder)
        for ((k, v) in children) if (v != null) map[k] = v
        return if (map.isEmpty()) null else map
    }

    fun leaf(value: Any): Any = when (value) {
        is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Double, is Float -> {
            val d = (value as Number).toDouble()
            if (d == Math.rint(d) && !d.isInfinite() && Math.abs(d) < 1e15) d.toLong() else d
        }
        else -> throw DatabaseException("Can't store a value of type ${value.javaClass.name}")
    }

    fun get(root: Any?, path: List<String>): Any? {
        var node = root
        for (key in path) node = (node as? Map<*, *>)?.get(key) ?: return null
        return node
    }

    fun set(root: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = (root as? Map<*, *>)?.let { LinkedHashMap(it as Map<String, Any?>) } ?: LinkedHashMap()
        children[path[0]] = set(children[path[0]], path.subList(1, path.size), value)
        return node(children)
    }
}

internal class Repo(private var root: Any?) {
    private class Registration(val path: List<String>, val listener: ValueEventListener, val persistent: Boolean)

    private val registrations = ArrayList<Registration>()

    @Synchronized
    fun listen(path: List<String>, listener: ValueEventListener, persistent: Boolean) {
        val registration = Registration(path, listener, persistent)
        if (persistent) registrations.add(registration)
        post(registration, Tree.get(root, path))
    }

    @Synchronized
    fun unlisten(path: List<String>, listener: ValueEventListener) {
        registrations.removeAll { it.path == path && it.listener === listener }
    }

    @Synchronized
    fun set(path: List<String>, value: Any?) {
        val before = root
        root = Tree.set(root, path, value)
        for (registration in registrations) {
            val related = registration.path.size <= path.size && path.subList(0, registration.path.size) == registration.path ||
                registration.path.size > path.size && registration.path.subList(0, path.size) == path
            if (!related) continue
            val old = Tree.get(before, registration.path)
            val new = Tree.get(root, registration.path)
            if (old != new) post(registration, new)
        }
    }

    private fun post(registration: Registration, value: Any?) {
        Handler(Looper.getMainLooper()).post {
            if (registration.persistent && synchronized(this) { registration !in registrations }) return@post
            registration.listener.onDataChange(DataSnapshot(registration.path.lastOrNull(), value))
        }
    }
}
