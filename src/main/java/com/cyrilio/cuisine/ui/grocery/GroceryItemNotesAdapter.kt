/*
 * Shows a fixed array of notes, one row per note displaying its text, and reports row taps to the
 * listener as an adapter position. The array is never changed here; the activity refreshes the
 * list by building a new adapter.
 */
package com.cyrilio.cuisine.ui.grocery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.data.GroceryItemNote
import com.cyrilio.cuisine.databinding.NoteRowBinding

class GroceryItemNotesAdapter(private val context: Context, private val notes: Array<GroceryItemNote>,
                 private val listener: GroceryItemNoteModifier) : RecyclerView.Adapter<GroceryItemNotesAdapter.GroceryItemNoteHolder>() {

    class GroceryItemNoteHolder(val context: Context, val binding: NoteRowBinding, private val listener: GroceryItemNoteModifier) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        /**
         * Each holder registers itself as the click handler of its row root, so every row made by
         * onCreateViewHolder forwards taps.
         */
        init {
            binding.root.setOnClickListener(this)
        }
        fun bindGroceryItemNote(groceryItemNote: GroceryItemNote){
            binding.noteTextView.text = groceryItemNote.noteText
        }

        override fun onClick(v: View?) {
            // Passes the row's position at tap time; the listener uses it to index its own notes
            // array.
            listener.itemClick(absoluteAdapterPosition)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GroceryItemNotesAdapter.GroceryItemNoteHolder {
        // The row is inflated against the parent for its layout parameters but not attached,
        // because RecyclerView adds the view itself.
        val binding = NoteRowBinding.inflate(
            LayoutInflater.from(context),
            viewGroup,
            false
        )
        return GroceryItemNoteHolder(context, binding, listener)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onBindViewHolder(groceryItemNoteHolder: GroceryItemNotesAdapter.GroceryItemNoteHolder, position: Int) {
        val groceryItemNote = notes[position]
        groceryItemNoteHolder.bindGroceryItemNote(groceryItemNote)
    }
}
