/*
 * Shows the notes of one recipe in a list and lets the user add, edit and delete them. onCreate
 * resolves the recipe from the intent extras, and onResume and each successful dialog or swipe
 * action rebuild the list through resetRecyclerView. Note edits go through a dialog built by
 * addEditRecipeNote, and a left swipe goes through a confirmation handled by swipeCallback.
 * addNote, modifyNote and deleteNote write the change and log an analytics event. allRecipeNotes
 * mirrors the array shown by the current adapter, so a swiped row position can be mapped back to
 * its note.
 */
package com.cyrilio.cuisine.ui.recipes

import android.graphics.Canvas
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeNote
import com.cyrilio.cuisine.data.RecipeNoteDataManager
import com.cyrilio.cuisine.databinding.ActivityRecipeNotesBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.fetchNotes
import com.cyrilio.cuisine.utils.notesCount
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import java.util.UUID

class RecipeNotesActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityRecipeNotesBinding
    /**
     * Stays null when no extra matches a recipe, and then resetRecyclerView leaves the list
     * untouched.
     */
    private var currentRecipe: Recipe? = null
    private val recipesViewModel by lazy { ViewModelProvider(this).get(RecipesViewModel::class.java) }
    private val recipeNotesViewModel by lazy { ViewModelProvider(this).get(RecipeNotesViewModel::class.java) }
    /**
     * Replaced only when a non-null note list is loaded, so a swipe on a stale position is
     * filtered by the size check in onSwiped.
     */
    private var allRecipeNotes = arrayOf<RecipeNote>()
    /**
     * Holds the intent key that was last tried in loadCurrentRecipe, and is stored as the recipeId
     * of each new note.
     */
    private var currentRecipeId = ""
    /**
     * Lazy, so swipeCallback, which is declared below it, is already initialized when the helper
     * is first built.
     */
    private val itemTouchHelper by lazy { ItemTouchHelper(swipeCallback) }

    // Swiping a note to the left asks for confirmation and deletes it
    private val swipeCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val swipedPosition: Int = viewHolder.absoluteAdapterPosition
            // The bounds check protects against a position beyond the last loaded array.
            if (allRecipeNotes.size > swipedPosition) {
                val recipeNote = allRecipeNotes[swipedPosition]
                if (direction == ItemTouchHelper.LEFT) {
                    showYesNoQuestion(
                        getString(R.string.confirmDeleteNoteTitle),
                        getString(R.string.confirmDeleteNoteMessage)
                    ) {
                        if (it) {
                            deleteNote(recipeNote)
                        }
                        // Runs whether the user confirms or cancels, because rebuilding the
                        // adapter redraws the row that was swiped away.
                        resetRecyclerView()
                    }
                }
            }
        }

        override fun onChildDrawOver(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            // Paints the alert-coloured background and a white trash icon behind a row while it is
            // swiped left.
            RecyclerViewSwipeDecorator.Builder(
                c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
            )
                .addSwipeLeftBackgroundColor(
                    ContextCompat.getColor(this@RecipeNotesActivity, R.color.alertColor)
                )
                .addSwipeLeftActionIcon(R.drawable.ic_trash_small)
                .setSwipeLeftActionIconTint(
                    ContextCompat.getColor(
                        this@RecipeNotesActivity,
                        android.R.color.white
                    )
                )
                .create()
                .decorate()
            super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }

        // Returning false rejects every move, and the zero drag flags above already rule out
        // dragging.
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean = false

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipeNotesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.recipeNotesRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        // The dialog only reads currentRecipe when Save is clicked, so opening it before
        // loadCurrentRecipe still sees the loaded recipe.
        if (intent.getBooleanExtra("addRecipeNoteWorkflow", false)) {
            addEditRecipeNote()
        }
        loadCurrentRecipe()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate, so the list is built from the recipe already resolved there, and it
        // refreshes again each time the screen returns.
        resetRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.note_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_note_plus -> {
                addEditRecipeNote()
            }
        }
        // Every item, including the add action, is also passed to the superclass.
        return super.onOptionsItemSelected(item)
    }

    private fun loadCurrentRecipe() {
        val recipeFirebaseId = intent.getStringExtra("currentRecipeFirebaseId")
        val recipeName = intent.getStringExtra("currentRecipeName")
        val voteId = intent.getStringExtra("currentRecipeVoteId")

        // Lookups fall back from Firebase id to vote id to name. For example, if the Firebase id
        // "a" finds nothing, the vote id is empty and the name "Soup" matches, then
        // currentRecipeId ends as "Soup".
        if (!recipeFirebaseId.isNullOrEmpty()) {
            currentRecipe = recipesViewModel.getRecipeByFirebaseId(recipeFirebaseId)
            currentRecipeId = recipeFirebaseId
        }
        if (currentRecipe == null && !voteId.isNullOrEmpty()) {
            currentRecipe = recipesViewModel.getRecipeByUniqueVoteId(voteId)
            currentRecipeId = voteId
        }
        if (currentRecipe == null && !recipeName.isNullOrEmpty()) {
            currentRecipe = recipesViewModel.getRecipeByName(recipeName)
            currentRecipeId = recipeName
        }
    }

    private fun addEditRecipeNote(isModifying: Boolean = false, recipeNote: RecipeNote? = null) {
        val dialogView = this.layoutInflater.inflate(R.layout.dialog_new_note, null)
        val noteEditText = dialogView.findViewById<AppCompatEditText>(R.id.noteEditText)
        if (isModifying) {
            val caption = recipeNote?.noteText ?: ""
            noteEditText.setText(caption)
        }

        // The buttons get null listeners here and real ones after show(), because getButton only
        // returns them once the dialog is shown. Listeners set this way also keep the dialog open
        // when validation fails.
        val dialog = MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_Action)
            .setView(dialogView)
            .setTitle(if (isModifying) getString(R.string.modifyNote) else getString(R.string.newNote))
            .setMessage(getString(R.string.note))
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(getString(R.string.cancel), null)
            .setNeutralButton(getString(R.string.delete), null)
            .show()
        val deleteButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        // Delete is offered only when editing an existing note.
        deleteButton.visibility = if (isModifying) View.VISIBLE else View.GONE
        deleteButton.setOnClickListener {
            showDeleteCancelQuestion(
                getString(R.string.confirmDeleteNoteTitle),
                getString(R.string.confirmDeleteNoteMessage)
            ) {
                // On cancel the edit dialog stays open, and only a confirmed delete closes it and
                // refreshes the list.
                if (it) {
                    deleteNote(recipeNote)
                    dialog.dismiss()
                    resetRecyclerView()
                }
            }
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val noteText = noteEditText.text.toString()
            // Blank or whitespace-only text shows an error, and the dialog stays open for another
            // try.
            if (noteText.isNotBlank()) {
                if (isModifying) {
                    modifyNote(recipeNote, noteText)
                } else {
                    addNote(noteText)
                }
                dialog.dismiss()
                resetRecyclerView()
            } else {
                showError(getString(R.string.error), getString(R.string.errorNote))
            }
        }

    }

    fun resetRecyclerView() {
        // Each call builds a new adapter and layout manager from freshly fetched notes.
        currentRecipe?.let { currentRecipe ->
            binding.recipeNotesRecyclerView.apply {
                val recipeNotes = currentRecipe.fetchNotes(recipeNotesViewModel)
                // A null note list sets a null adapter and leaves allRecipeNotes as it was.
                adapter = recipeNotes?.toTypedArray()?.let { notes ->
                    allRecipeNotes = notes
                    RecipeNotesAdapter(this@RecipeNotesActivity, notes, object :
                        RecipeNoteModifier {
                        override fun itemClick(position: Int) {
                            // The click handler indexes the array captured for this adapter, not
                            // allRecipeNotes.
                            addEditRecipeNote(true, notes[position])
                        }
                    })
                }
                layoutManager = LinearLayoutManager(this@RecipeNotesActivity, RecyclerView.VERTICAL, false)

                itemTouchHelper.attachToRecyclerView(this)

                // The empty placeholder is shown only for a loaded, empty result
                if (recipeNotes != null && recipeNotes.isEmpty()) {
                    visibility = View.GONE
                    binding.emptyNotesLayout.visibility = View.VISIBLE
                } else {
                    visibility = View.VISIBLE
                    binding.emptyNotesLayout.visibility = View.GONE
                }
            }
        }
    }

    private fun addNote(noteText: String) {
        val newNote = RecipeNote()
        recipeNotesViewModel.realm.executeTransaction {
            newNote.noteText = noteText
            newNote.recipeId = currentRecipeId
            // The number is one past the recipe's current note count, so with three notes the new
            // one gets 4, and with no recipe it gets 1.
            newNote.noteNumber = (currentRecipe?.notesCount(recipeNotesViewModel) ?: 0) + 1
            newNote.noteId = UUID.randomUUID().toString()
        }
        // The note is sent to Firebase only after the local transaction has set all its fields.
        RecipeNoteDataManager.addToFirebase(newNote)

        CuisineAnalytics.pushEvent("Recipes", "Recipe Notes", "Add Recipe Note", "")
    }

    private fun modifyNote(recipeNote: RecipeNote?, noteText: String) {
        // A null note is ignored and no analytics event is sent.
        recipeNote?.let {
            RecipeNoteDataManager.modifyRecipeNote(recipeNote, noteText)
            CuisineAnalytics.pushEvent("Recipes", "Recipe Notes", "Modify Recipe Note", "")
        }
    }

    fun deleteNote(recipeNote: RecipeNote?) {
        recipeNote?.let {
            RecipeNoteDataManager.deleteRecipeNote(recipeNote)
            CuisineAnalytics.pushEvent("Recipes", "Recipe Notes", "Delete Recipe Note", "")
        }
    }
}
