/*
 * Binds an array of notes to list rows, where each row shows a note's text. A row click passes the
 * row's current adapter position to a RecipeNoteModifier, which maps it back to a note.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.data.RecipeNote
import com.cyrilio.cuisine.databinding.NoteRowBinding

class RecipeNotesAdapter(
    private val context: Context,
    private val notes: Array<RecipeNote>,
    private val listener: RecipeNoteModifier
) : RecyclerView.Adapter<RecipeNotesAdapter.RecipeNoteHolder>() {

    class RecipeNoteHolder(
        val context: Context,
        val binding: NoteRowBinding,
        private val listener: RecipeNoteModifier
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            // The click listener is attached once when the holder is created, not on each bind.
            binding.root.setOnClickListener(this@RecipeNoteHolder)
        }

        fun bindRecipeNote(recipeNote: RecipeNote) {
            binding.noteTextView.text = recipeNote.noteText
        }

        override fun onClick(v: View?) {
            // The position is read at click time, so a recycled holder reports the row it
            // currently shows.
            listener.itemClick(absoluteAdapterPosition)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeNoteHolder {
        val binding = NoteRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return RecipeNoteHolder(context, binding, listener)
    }

    override fun onBindViewHolder(viewholder: RecipeNoteHolder, position: Int) {
        viewholder.bindRecipeNote(notes[position])
    }

    /**
     * The array is fixed for this adapter, so the count changes only when a new adapter is built.
     */
    override fun getItemCount() = notes.size

}
