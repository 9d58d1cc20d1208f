/*
 * Reacts to a one-time read of the current user's favorites. It opens the default Realm
 * asynchronously and hands the snapshot to FreeFavoriteRecipesRealmCallback. A cancelled read is
 * ignored.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.realm.Realm

class FreeFavoriteRecipesListener(private val context: Context) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        Realm.getInstanceAsync(Realm.getDefaultConfiguration()!!, FreeFavoriteRecipesRealmCallback(dataSnapshot, context))
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }
}
