/*
 * Keeps recipe notes in the local Realm store in step with the signed-in user's recipeNotes node
 * in Firebase Realtime Database. fetchRecipeNotes reads the remote list once and rewrites the
 * matching local rows. addToFirebase, modifyRecipeNote and deleteRecipeNote change the local copy
 * first and then send the change to the remote one. firebaseId links the two copies, and an empty
 * firebaseId makes later edits and deletes skip the remote step.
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

object RecipeNoteDataManager {
    /**
     * Set once, when the object is first used; every remote path below it is
     * users/<uid>/recipeNotes.
     */
    private var usersRef : DatabaseReference

    init {
        usersRef = FirebaseDatabase.getInstance().getReference("users")
    }

    public fun fetchRecipeNotes() {
        val recipeNotesListener = object: ValueEventListener
        {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val config = Realm.getDefaultConfiguration()
                // Opens the default Realm asynchronously; the !! throws if no default
                // configuration was set, and the instance is closed after the transaction.
                Realm.getInstanceAsync(config!!, object: Realm.Callback()
                {
                    override fun onSuccess(realm: Realm)
                    {
                        realm.executeTransaction { realm ->
                            for (noteSnapshot in dataSnapshot.children)
                            {
                                val fNote = noteSnapshot.getValue(object: GenericTypeIndicator<FirebaseRecipeNote>(){})

                                if (fNote != null)
                                {
                                    val note = RecipeNote()
                                    note.recipeId = fNote.recipeId
                                    note.noteId = fNote.noteId
                                    note.noteNumber = fNote.noteNumber
                                    note.noteText = fNote.noteText
                                    note.firebaseId = noteSnapshot.key ?: ""

                                    // Removes any local rows that already hold this remote key
                                    // before inserting, so repeated fetches leave one row per
                                    // remote note instead of piling up copies.
                                    realm.where(RecipeNote::class.java)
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

            override fun onCancelled(databaseError: DatabaseError) {
                //TODO: Add error cases as appropriate, check firebase for specifics
            }
        }

        // With no signed-in user, nothing is requested and the local notes stay as they are.
        val uid : String? = UserManager.getCurrentUserID()

        if (uid != null) {
            usersRef.child(uid).child("recipeNotes").addListenerForSingleValueEvent(recipeNotesListener)
        }
    }

    public fun addToFirebase(recipeNote: RecipeNote) {
        val realm = Realm.getDefaultInstance()

        // The transaction opens before the remote push, so firebaseId is also assigned inside it.
        realm.beginTransaction()

        recipeNote.firebaseId = createNewFirebaseRecipeNote(recipeNote)

        realm.insertOrUpdate(recipeNote)

        realm.commitTransaction()

        realm.close()
    }

    private fun createNewFirebaseRecipeNote(recipeNote: RecipeNote) : String {
        //Creates an auto-generated firebaseId for the note in firebase and saves
        // it to the users recipeNotes database under their id
        //returns the new id
        var newFirebaseId = ""
        val uid : String? = UserManager.getCurrentUserID()

        if (uid != null) {
            // push creates a child with a generated key, and that key is read before setValue
            // sends the data.
            val newNoteRef = usersRef.child(uid).child("recipeNotes").push()

            newFirebaseId = newNoteRef.key?: ""

            newNoteRef.setValue(createFirebaseRecipeNote(recipeNote))
        }
        // Stays empty when no user is signed in, so modify and delete later skip the remote step.
        return newFirebaseId
    }

    /**
     * Copies every field except firebaseId, because the remote key is the child's name and not
     * stored data.
     */
    private fun createFirebaseRecipeNote(recipeNote: RecipeNote) : FirebaseRecipeNote {
        return FirebaseRecipeNote(
            recipeNote.noteId,
            recipeNote.noteNumber,
            recipeNote.noteText,
            recipeNote.recipeId
        )
    }

    public fun modifyRecipeNote(recipeNote: RecipeNote, noteText: String) {
        val uid : String? = UserManager.getCurrentUserID()

        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()

        recipeNote.noteText = noteText

        realm.insertOrUpdate(recipeNote)

        realm.commitTransaction()

        realm.close()

        // The local edit is already committed; the remote copy is overwritten in full only when
        // the note has a remote key.
        if (uid != null && recipeNote.firebaseId.isNotEmpty()) {
            usersRef.child(uid).child("recipeNotes").child(recipeNote.firebaseId).setValue(createFirebaseRecipeNote(recipeNote))
        }
    }

    public fun deleteRecipeNote(recipeNote: RecipeNote) {
        val uid: String? = UserManager.getCurrentUserID()
        // Read before deletion, because a deleted Realm object can no longer be accessed.
        val noteFirebaseId = recipeNote.firebaseId

        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()

        //Deleting the stored note
        recipeNote.deleteFromRealm()

        realm.commitTransaction()

        realm.close()

        if (uid != null && noteFirebaseId.isNotEmpty()) {
            usersRef.child(uid).child("recipeNotes").child(noteFirebaseId).removeValue()
        }

    }
}
