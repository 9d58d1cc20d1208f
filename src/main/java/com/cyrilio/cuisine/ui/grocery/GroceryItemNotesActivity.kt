/*
 * Shows the notes attached to one grocery item as a list and lets the user add, edit and delete
 * them. onCreate builds the screen, may open the add dialog at once if the intent asks for it,
 * then finds the grocery item from intent extras. onResume, each dialog action and each swipe
 * rebuild the list through resetRecyclerView, which fetches the notes again and installs a new
 * adapter. allNotes mirrors the array given to the latest adapter, so a swipe position can be
 * mapped back to a note. Each write goes through GroceryItemNoteDataManager and is followed by an
 * analytics event.
 */
package com.cyrilio.cuisine.ui.grocery

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.graphics.Canvas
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
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemNote
import com.cyrilio.cuisine.data.GroceryItemNoteDataManager
import com.cyrilio.cuisine.databinding.ActivityGroceryItemNotesBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.fetchNotes
import com.cyrilio.cuisine.utils.notesCount
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import java.util.UUID

class GroceryItemNotesActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityGroceryItemNotesBinding

    private val groceryItemViewModel: GroceryItemViewModel by lazy {
        ViewModelProvider(this)[GroceryItemViewModel::class.java]
    }

    private val groceryItemNotesViewModel: GroceryItemNotesViewModel by lazy {
        ViewModelProvider(this)[GroceryItemNotesViewModel::class.java]
    }

    private var currentGroceryItem: GroceryItem? = null

    /**
     * Holds the Firebase id from the intent, or the item name when the lookup by id finds nothing;
     * addNote stores it on new notes as groceryItemId. It stays empty if neither extra gives a
     * usable value.
     */
    private var currentGroceryItemId = ""

    /**
     * Replaced only when resetRecyclerView gets a non-null notes array, so after a null fetch it
     * keeps the previous array; onSwiped indexes it by row position.
     */
    private var allNotes: Array<GroceryItemNote> = arrayOf()

    /**
     * Lazy, so one helper instance with one callback is attached again on every list rebuild
     * rather than a new helper being created each time.
     */
    private val swipeItemTouchHelper: ItemTouchHelper by lazy { ItemTouchHelper(swipeCallback) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGroceryItemNotesBinding.inflate(layoutInflater)
        val theView = binding.root
        setContentView(theView)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.notesRecyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        // The add dialog is shown before loadCurrentGroceryItem runs; this works because the
        // dialog reads the item only when Save is tapped, which is after onCreate has finished.
        val addWorkflow = intent.getBooleanExtra("addNoteWorkflow", false)
        if (addWorkflow) {
            addEditNote(false)
        }
        loadCurrentGroceryItem()
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate, so the item has been resolved before the first list build; it also
        // refreshes the list when returning from another screen.
        resetRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.note_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem) :Boolean {
        when(menuItem.itemId){
            R.id.nav_note_plus -> {
                addEditNote(false)
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Drag flags of 0 turn off reordering (onMove also refuses), and only a left swipe is
     * recognised.
     */
    private val swipeCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.absoluteAdapterPosition
                // Skips positions past the end of allNotes, for example when the adapter holds
                // more rows than the last array stored.
                if (allNotes.size > position){
                    val note = allNotes[position]
                    if (direction == ItemTouchHelper.LEFT) {
                        val title = getString(R.string.confirmDeleteNoteTitle)
                        val message = getString(R.string.confirmDeleteNoteMessage)
                        // The swiped row stays pushed off screen until the list is rebuilt, so
                        // resetRecyclerView runs whatever the answer; a "no" brings the row back.
                        showYesNoQuestion(title, message) {
                            if (it) {
                                deleteNote(note)
                            }
                            resetRecyclerView()
                        }
                    }
                }

            }

            override fun onChildDrawOver(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder?,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // Paints the alert-colour background and a white trash icon behind a row being
                // swiped left, following its offset dX, and then lets the default drawing run.
                RecyclerViewSwipeDecorator.Builder(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
                    .addSwipeLeftBackgroundColor(
                        ContextCompat.getColor(
                            this@GroceryItemNotesActivity,
                            R.color.alertColor

                        )
                    )
                    .addSwipeLeftActionIcon(R.drawable.ic_trash_small)
                    .setSwipeLeftActionIconTint(
                        ContextCompat.getColor(
                            this@GroceryItemNotesActivity,
                            android.R.color.white
                        )
                    )
                    .create()
                    .decorate()
                super.onChildDrawOver(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }
        }

    /**
     * Looks up by Firebase id first and falls back to the name when the id extra is missing, empty
     * or finds no item. Example: id "" and name "Milk" gives a lookup by "Milk", and
     * currentGroceryItemId becomes "Milk". If both fail, currentGroceryItem stays null and
     * resetRecyclerView does nothing.
     */
    private fun loadCurrentGroceryItem(){
        val currentGroceryItemId = intent.getStringExtra("currentGroceryItemFirebaseId")
        val currentGroceryItemName = intent.getStringExtra("currentGroceryItemName")
        if (currentGroceryItemId != null) {
            if (currentGroceryItemId.isNotEmpty()){
                currentGroceryItem = groceryItemViewModel.getGroceryListItemByFirebaseId(currentGroceryItemId)
                this.currentGroceryItemId = currentGroceryItemId
            }
        }
        if (currentGroceryItem == null){
            if (currentGroceryItemName != null) {
                if (currentGroceryItemName.isNotEmpty()){
                    currentGroceryItem = groceryItemViewModel.getGroceryListItemByName(currentGroceryItemName)
                    this.currentGroceryItemId = currentGroceryItemName
                }
            }
        }
    }

    /**
     * With modify true, the dialog is prefilled with the note's text, titled for editing and shows
     * Delete; otherwise it is an empty "new note" dialog with Delete hidden.
     */
    private fun addEditNote(modify: Boolean, note: GroceryItemNote? = null){
        val noteView: View = layoutInflater.inflate(R.layout.dialog_new_note, null)
        val noteEditText = noteView.findViewById<AppCompatEditText>(R.id.noteEditText)
        if (modify) {
            val noteText = note?.noteText ?: ""
            noteEditText.setText(noteText)
        }
        val alertDialog = MaterialAlertDialogBuilder(this@GroceryItemNotesActivity,
            R.style.Cuisine_Dialog_Alert_Action)
            .setView(noteView)
            .setTitle(if (modify) getString(R.string.modifyNote) else getString(R.string.newNote))
            .setMessage(getString(R.string.note))
            .setPositiveButton(R.string.save, null)
            .setNegativeButton(getString(R.string.cancel), null)
            .setNeutralButton(getString(R.string.delete), null)
            .show()

        // Hack to know when the Delete button is clicked to not dismiss the alertDialog
        val deleteButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        deleteButton.visibility = if (modify) View.VISIBLE else View.GONE // Only visible for modifications
        deleteButton.setOnClickListener {
            val title = getString(R.string.confirmDeleteNoteTitle)
            val message = getString(R.string.confirmDeleteNoteMessage)
            // Only a confirmed delete closes the edit dialog and refreshes the list; cancelling
            // leaves the edit dialog open.
            showDeleteCancelQuestion(title, message) {
                if (it) {
                    deleteNote(note)
                    alertDialog.dismiss()
                    resetRecyclerView()
                }
            }
        }

        val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Replacing the Save listener after show() lets a blank entry show an error while the
        // dialog stays open; only non-blank text is saved, then the dialog closes and the list is
        // rebuilt.
        positiveButton.setOnClickListener{
            val noteString = noteEditText.text.toString()
            if (noteString.isNotBlank()){
                if (modify) {
                    modifyNote(note, noteString)
                } else {
                    addNote(noteString)
                }
                alertDialog.dismiss()
                resetRecyclerView()
            } else {
                showError(getString(R.string.error), getString(R.string.errorNote))
            }
        }
    }

    /**
     * Does nothing while no grocery item is resolved. An empty notes array shows the empty-state
     * layout. A null fetch sets a null adapter, keeps allNotes unchanged and still shows the list,
     * which is then empty, instead of the empty layout.
     */
    fun resetRecyclerView(){
        currentGroceryItem?.let {
            val notes = it.fetchNotes(groceryItemNotesViewModel)?.toTypedArray()
            val adapter = notes?.let {
                allNotes = notes
                GroceryItemNotesAdapter(
                    this,
                    notes,
                    object : GroceryItemNoteModifier {
                        override fun itemClick (position: Int) {
                            // Uses the notes array captured in this rebuild, the same one the
                            // adapter shows, so a row position maps to the tapped note.
                            addEditNote(true, notes[position])
                        }
                    }
                )
            }
            binding.notesRecyclerView.adapter = adapter
            // A new layout manager is created on every rebuild along with the new adapter.
            val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            binding.notesRecyclerView.layoutManager = layoutManager
            val itemTouchHelper = swipeItemTouchHelper
            itemTouchHelper.attachToRecyclerView(binding.notesRecyclerView)
            if (notes != null && notes.isEmpty()){
                binding.notesRecyclerView.visibility = View.GONE
                binding.emptyNotesLayout.visibility = View.VISIBLE
            } else {
                binding.notesRecyclerView.visibility = View.VISIBLE
                binding.emptyNotesLayout.visibility = View.GONE
            }
        }
    }

    /**
     * noteNumber is one more than the item's current note count, or 1 when the item is null.
     * Example: with 3 existing notes, the new note gets 4. Its fields are set inside a transaction
     * on the view model's realm; then the note is handed to addToFirebase and an analytics event
     * is sent.
     */
    private fun addNote(noteText: String) {
        val newGroceryItemNote = GroceryItemNote()
        groceryItemNotesViewModel.realm.executeTransaction {
            val count = currentGroceryItem?.notesCount(groceryItemNotesViewModel) ?: 0
            newGroceryItemNote.noteText = noteText
            newGroceryItemNote.groceryItemId = currentGroceryItemId
            newGroceryItemNote.noteNumber = count + 1
            newGroceryItemNote.noteId = UUID.randomUUID().toString()
        }
        GroceryItemNoteDataManager.addToFirebase(newGroceryItemNote)
        CuisineAnalytics.pushEvent(
            "Grocery",
            "Grocery Item Notes",
            "Add Grocery Item Note",
            ""
        )

    }

    /**
     * Does nothing for a null note, and no analytics event is sent in that case.
     */
    private fun modifyNote(note: GroceryItemNote?, noteText: String) {
        note?.let {
            GroceryItemNoteDataManager.modifyGroceryItemNote(it, noteText)
            CuisineAnalytics.pushEvent(
                "Grocery",
                "Grocery Item Notes",
                "Modify Grocery Item Note",
                ""
            )
        }
    }

    /**
     * Used by the swipe confirmation and by the dialog's Delete button. A null note is ignored,
     * and no event is sent for it.
     */
    fun deleteNote(note: GroceryItemNote?) {
        note?.let {
            GroceryItemNoteDataManager.deleteGroceryItemNote(it)
            CuisineAnalytics.pushEvent(
                "Grocery",
                "Grocery Item Notes",
                "Delete Grocery Item Note",
                ""
            )
        }
    }

}
