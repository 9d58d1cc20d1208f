/*
 * Extensions that look up a grocery item's notes through the notes view model and derive the
 * item's key. fetchNotes and uniqueGroceryItemId both prefer firebaseId, then productName.
 * notesCount and hasNotes build on fetchNotes, so an item with both fields blank has zero notes.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemNote
import com.cyrilio.cuisine.ui.grocery.GroceryItemNotesViewModel

import io.realm.RealmResults

fun GroceryItem.hasNotes(groceryItemNotesViewModel: GroceryItemNotesViewModel): Boolean {
    return notesCount(groceryItemNotesViewModel) > 0
}

fun GroceryItem.notesCount(groceryItemNotesViewModel: GroceryItemNotesViewModel): Int {
    val groceryItemNotes = this.fetchNotes(groceryItemNotesViewModel)
    return groceryItemNotes?.size ?: 0
}

/**
 * Notes are keyed by firebaseId when present, otherwise by productName. This precedence must match
 * uniqueGroceryItemId.
 */
fun GroceryItem.fetchNotes(groceryItemNotesViewModel: GroceryItemNotesViewModel): RealmResults<GroceryItemNote>? {
    return when {
        this.firebaseId.isNotBlank() -> groceryItemNotesViewModel.getGroceryItemNotesForGroceryItem(this.firebaseId)
        this.productName.isNotBlank() -> groceryItemNotesViewModel.getGroceryItemNotesForGroceryItem(this.productName)
        else -> null
    }
}

/**
 * Returns an empty string when firebaseId and productName are both blank.
 */
val GroceryItem.uniqueGroceryItemId: String get() {
    return when {
        this.firebaseId.isNotBlank() -> this.firebaseId
        this.productName.isNotBlank() -> this.productName
        else -> ""
    }
}
