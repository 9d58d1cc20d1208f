/*
 * Keeps grocery item notes in step between the local Realm database and the signed-in user's
 * groceryItemNotes node in Firebase. A fetch reads that node once and rewrites each note into
 * Realm under its Firebase push key. Add, modify and delete each change Realm first, in their own
 * transaction on the default instance, and then make the same change remotely. The push key stored
 * in firebaseId links the two copies; an empty firebaseId keeps later edits local.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.cyrilio.cuisine.utils.UserManager
import io.realm.Realm

object GroceryItemNoteDataManager {
    private val usersRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("users")

    /**
     * Reads the remote notes once rather than listening, so later remote changes arrive only on
     * the next call; nothing happens when no user is signed in.
     */
    fun fetchGroceryItemNotes() {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Throws if no default Realm configuration has been set, so Realm must be set up
                // before the first fetch.
                val config = Realm.getDefaultConfiguration()!!
                Realm.getInstanceAsync(config, object : Realm.Callback() {
                    override fun onSuccess(realm: Realm) {
                        realm.executeTransaction {  realm ->
                            for (snapshot in dataSnapshot.children) {
                                val firebaseNote = snapshot.getValue(object : GenericTypeIndicator<FirebaseGroceryItemNote?>() {})
                                if (firebaseNote != null) {
                                    val note = GroceryItemNote()
                                    note.groceryItemId = firebaseNote.groceryItemId
                                    note.noteId = firebaseNote.noteId
                                    note.noteNumber = firebaseNote.noteNumber
                                    note.noteText = firebaseNote.noteText
                                    note.firebaseId = snapshot.key ?: ""
                                    // Removes any local note with the same push key before
                                    // inserting, so fetching twice replaces a note rather than
                                    // duplicating it.
                                    realm.where(GroceryItemNote::class.java)
                                            .equalTo("firebaseId", note.firebaseId)
                                            .findAll().deleteAllFromRealm()
                                    realm.insertOrUpdate(note)
                                }
                            }
                        }
                        realm.close()
                    }
                })
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        }
        val user = UserManager.getCurrentUserID()
        if (user != null) {
            usersRef.child(user).child("groceryItemNotes").addListenerForSingleValueEvent(postListener)
        }
    }

    fun addToFirebase(groceryItemNote: GroceryItemNote) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // The key is known before the remote write finishes because push() makes it locally; with
        // no user it stays the empty string.
        groceryItemNote.firebaseId = createNewFirebaseGroceryItemNote(groceryItemNote)
        realm.insertOrUpdate(groceryItemNote)
        realm.commitTransaction()
        realm.close()
    }

    private fun createNewFirebaseGroceryItemNote(groceryItemNote: GroceryItemNote): String {
        var firebaseId = ""
        val user = UserManager.getCurrentUserID()
        if (user != null) {
            val noteRef = usersRef.child(user).child("groceryItemNotes").push()
            firebaseId = noteRef.key ?: ""
            val firebaseNote = createFirebaseGroceryItemNote(groceryItemNote)
            noteRef.setValue(firebaseNote)
        }
        return firebaseId
    }

    /**
     * Copies only the four note fields; firebaseId is left out because it is the node's key, not a
     * child value.
     */
    private fun createFirebaseGroceryItemNote(groceryItemNote: GroceryItemNote): FirebaseGroceryItemNote {
        return FirebaseGroceryItemNote(groceryItemNote.noteId, groceryItemNote.noteNumber,
                groceryItemNote.noteText, groceryItemNote.groceryItemId)
    }

    fun modifyGroceryItemNote(groceryItemNote: GroceryItemNote, noteText: String) {
        val user = UserManager.getCurrentUserID()
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        groceryItemNote.noteText = noteText
        realm.insertOrUpdate(groceryItemNote)
        realm.commitTransaction()
        realm.close()
        // Realm is committed first, so the local edit stands whatever happens to the remote write;
        // notes never pushed are skipped.
        if (user != null && groceryItemNote.firebaseId.isNotEmpty()) {
            val fireNote = createFirebaseGroceryItemNote(groceryItemNote)
            usersRef.child(user).child("groceryItemNotes")
                    .child(groceryItemNote.firebaseId).setValue(fireNote)
        }
    }

    fun deleteGroceryItemNote(groceryItemNote: GroceryItemNote) {
        val user = UserManager.getCurrentUserID()
        // Read before deletion, because a Realm object's fields can no longer be read once it has
        // been deleted.
        val firebaseId = groceryItemNote.firebaseId

        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        groceryItemNote.deleteFromRealm()
        realm.commitTransaction()
        realm.close()

        if (user != null && firebaseId.isNotEmpty()) {
            usersRef.child(user).child("groceryItemNotes").child(firebaseId).removeValue()
        }
    }
}
