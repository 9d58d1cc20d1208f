/*
 * Lets the user schedule a reminder to defrost the ingredients of one menu meal. onCreate looks up
 * the meal from the "currentMeal" intent extra, marks each of its grocery items as selected with
 * the meal's quantity, and lists the pantry view model's selected items sorted by name. The user
 * picks a day in a date dialog and a time on the time picker. Save checks both, schedules the
 * notification and finishes with RESULT_OK. The picked day survives recreation through the
 * saved-state bundle, and onDestroy resets the add-menu values.
 */
package com.cyrilio.cuisine.ui.menu

import android.app.DatePickerDialog
import android.content.Intent
import android.icu.text.Normalizer
import android.os.Bundle
import android.view.Menu
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.MenuItem
import com.cyrilio.cuisine.databinding.ActivityMenuMealDefrostNotificationBinding
import com.cyrilio.cuisine.notifications.Notifications
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.pantry.PantryViewModel
import java.text.DateFormat
import java.util.Calendar

class MenuMealDefrostNotificationActivity: CuisineAppCompatActivity() {

    private lateinit var binding: ActivityMenuMealDefrostNotificationBinding
    /**
     * Null when the UUID matches no meal; setupItemSelection then does nothing and the reminder
     * uses an empty meal name.
     */
    private var menuItem: MenuItem? = null
    /**
     * Holds only the picked day until createNotification writes the hour and minute from the time
     * picker into it.
     */
    private var notificationDate: Calendar? = null
    private val menuItemViewModel: MenuItemViewModel by lazy { ViewModelProvider(this).get(MenuItemViewModel::class.java) }
    private val groceryItemViewModel: GroceryItemViewModel by lazy { ViewModelProvider(this).get(GroceryItemViewModel::class.java) }
    private val pantryViewModel: PantryViewModel by lazy { ViewModelProvider(this).get(PantryViewModel::class.java) }
    private lateinit var itemsLinearLayoutManager: LinearLayoutManager
    private lateinit var mealGroceryItemsAdapter: MealGroceryItemsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMenuMealDefrostNotificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // A missing extra becomes an empty UUID rather than null, so the lookup always receives a
        // string.
        menuItem = menuItemViewModel.getMenuItemByUuid(intent.getStringExtra("currentMeal") ?: "")
        // Restores a day picked before recreation; without it a rotation would lose the day and
        // saving would schedule nothing.
        if (savedInstanceState?.containsKey("notificationDate") == true) {
            notificationDate = Calendar.getInstance().apply { timeInMillis = savedInstanceState.getLong("notificationDate") }
        }

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.dateTimeEditTextClearButton.setOnClickListener {
            binding.dateTimeEditText.setText("")
        }
        binding.dateTimeEditText.setOnClickListener {
            showDatePicker()
        }

        // Marks the meal's ingredients before the selected list is read below.
        setupItemSelection()

        val selectedGroceryItems = pantryViewModel.groceryItemsSelected.toTypedArray()
        // Compares normalized names ignoring case, so "apple" sorts before "Banana".
        selectedGroceryItems.sortWith { lhs, rhs ->
            Normalizer.compare(lhs.productName, rhs.productName, Normalizer.COMPARE_IGNORE_CASE)
        }

        mealGroceryItemsAdapter = MealGroceryItemsAdapter(this, selectedGroceryItems, true)
        binding.itemsRecyclerView.adapter = mealGroceryItemsAdapter

        itemsLinearLayoutManager = LinearLayoutManager(this,
            RecyclerView.VERTICAL, false)
        binding.itemsRecyclerView.layoutManager =itemsLinearLayoutManager
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the day as epoch milliseconds; nothing is written when no day was picked, which
        // onCreate detects with containsKey.
        notificationDate?.let { outState.putLong("notificationDate", it.timeInMillis) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including rotation, after which onCreate sets the quantities
        // again through setupItemSelection.
        GroceryItemDataManager.resetAddMenuValuesToZero(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_defrost_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_save -> {
                saveNotification()
            }
        }
        // Save still falls through to the superclass, whose result is returned for every item.
        return super.onOptionsItemSelected(item)
    }

    private fun setupItemSelection() {
        menuItem?.let {
            it.mealGroceryItems.forEach { mealGroceryItem ->
                val item = groceryItemViewModel.getGroceryListItemForUniqueGroceryItemId(mealGroceryItem.groceryItemId)
                item?.let { gItem ->
                    GroceryItemDataManager.setQtyToAddMenu(this, gItem, mealGroceryItem.qtyToUse)
                    GroceryItemDataManager.setSelection(gItem, true)
                }
            }
        }
    }

    private fun showDatePicker() {
        val cal = notificationDate ?: Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            notificationDate = Calendar.getInstance()
            notificationDate?.set(Calendar.YEAR, year)
            notificationDate?.set(Calendar.MONTH, monthOfYear)
            notificationDate?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val date = notificationDate?.time ?: Calendar.getInstance().time
            // This text, not notificationDate, is what saveNotification checks for blankness.
            val dateText: String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
            binding.dateTimeEditText.setText(dateText)
        }
        DatePickerDialog(
            this,
            dateSetListener,
            // open on the previously chosen date, or today if none was chosen
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun saveNotification() {
        val selectedGroceryItems = pantryViewModel.groceryItemsSelected.toTypedArray()
        // Checks run in order, so an empty selection is reported before a missing date.
        if (selectedGroceryItems.isEmpty()) {
            showError(getString(R.string.error), getString(R.string.ErrorEmptyMealDefrostReminder))
        } else if (binding.dateTimeEditText.text.isNullOrBlank()) {
            showError(getString(R.string.error), getString(R.string.ErrorEmptyReminderDate))
        } else {
            createNotification(selectedGroceryItems)
            // The empty Intent carries no data; the caller only learns that a reminder was saved.
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    private fun createNotification(groceryItems: Array<GroceryItem>) {
        val defrostNotes = ArrayList<String>()
        groceryItems.forEach { item ->
            defrostNotes.add(item.productName)
        }
        // Product names are joined with ", ", so Peas and Corn give "Peas, Corn"; the meal name
        // fills the first format slot and that list the second.
        val notificationString = String.format(getString(R.string.DefrostReminderTitle), menuItem?.mealName ?: "", defrostNotes.joinToString(", "))
        val date = notificationDate
        // Scheduling and the analytics event happen only when a day was picked through the dialog.
        date?.let {calendarDate ->
            calendarDate.set(Calendar.HOUR_OF_DAY, binding.reminderTimePicker.hour)
            calendarDate.set(Calendar.MINUTE, binding.reminderTimePicker.minute)
            Notifications.scheduleMenuNotification(this, notificationString, calendarDate)
            CuisineAnalytics.pushEvent("Menu", "Menu", "Defrost Notification Added", "")
        }

    }
}
