/*
 * Stand-in for Realm Java's model types (RealmModel, RealmObject, RealmList): Realm's native
 * library can't load on a JVM (see Realm.kt). The model classes extend RealmObject as written;
 * a stored object is the object itself, marked with the store that holds it.
 */
package io.realm

interface RealmModel

abstract class RealmObject : RealmModel {
    @Transient
    internal var realmStore: RealmStore? = null

    /** Deletes the object from its Realm and from every stored list or link that held it. */
    fun deleteFromRealm() {
        val store = realmStore
            ?: throw IllegalStateException("This object is not stored in a Realm, so it can't be deleted from one.")
        store.delete(this)
    }
}

/**
 * A list field of a model. Once its owner is stored, the objects added to it are stored too.
 */
class RealmList<E> : AbstractMutableList<E>() {
    private val items = ArrayList<E>()

    @Transient
    internal var store: RealmStore? = null

    override val size: Int
        get() = items.size

    override fun get(index: Int): E = items[index]

    override fun add(index: Int, element: E) {
        adopt(element)
        items.add(index, element)
        modCount++
    }

    override fun set(index: Int, element: E): E {
        adopt(element)
        return items.set(index, element)
    }

    override fun removeAt(index: Int): E {
        val removed = items.removeAt(index)
        modCount++
        return removed
    }

    /** Deletes every element from the Realm, which also empties this list. */
    fun deleteAllFromRealm() {
        val s = store ?: throw IllegalStateException("This list is not stored in a Realm.")
        s.checkWritable()
        for (element in items.toList()) (element as? RealmObject)?.deleteFromRealm()
        items.clear()
        modCount++
    }

    private fun adopt(element: E) {
        val s = store ?: return
        s.checkWritable()
        if (element is RealmObject) s.adopt(element)
    }

    // Unlinking a deleted object is no change made through the list, so iterators go on.
    internal fun unlinkAt(index: Int) {
        items.removeAt(index)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun relinkAt(index: Int, element: Any) {
        items.add(index, element as E)
    }
}
