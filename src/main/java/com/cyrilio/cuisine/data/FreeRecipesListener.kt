/*
 * Reacts to a one-time read of the free recipe catalog. It opens the default Realm asynchronously
 * for FreeRecipesRealmCallback. A cancelled read is ignored.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.realm.Realm

class FreeRecipesListener: ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        Realm.getInstanceAsync(Realm.getDefaultConfiguration()!!, FreeRecipesRealmCallback(dataSnapshot))
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }
}
