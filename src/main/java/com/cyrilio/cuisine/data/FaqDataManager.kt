/*
 * Reads the "faq" node once from a separate Realtime Database instance and passes the decoded list
 * of FAQ categories to a callback, or null when the read is cancelled.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.cyrilio.cuisine.utils.FirebaseUtils

object FaqDataManager {
    /**
     * Built on first use of the object, from the URL that FirebaseUtils supplies.
     */
    private var faqRef: DatabaseReference = FirebaseDatabase.getInstance(FirebaseUtils.faqDatabaseUrl()).getReference("faq")

    fun fetchFaq(completionHandler: (List<FirebaseFaqCategory>?) -> Unit) {
        faqRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node decodes to null, so callers see null here just as they do on
                // cancellation.
                val data = dataSnapshot.getValue<List<FirebaseFaqCategory>>(object :
                    GenericTypeIndicator<List<FirebaseFaqCategory>>() {})
                completionHandler(data)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                completionHandler(null)
            }
        })
    }
}
