/*
 * Lets the user pick ingredients of one recipe and a date and time, then schedules a defrost
 * reminder notification for them. The recipe is looked up from intent extras in
 * setupCurrentRecipe. It is shown through RecipeIngredientGroupsAdapter, with quantities scaled by
 * the requested servings. The date from showDatePicker is kept in notificationDate and survives
 * recreation through the saved-instance bundle. The hour and minute are read from the time picker
 * only when saving. The save menu item checks the selection and the date, schedules the
 * notification and finishes with RESULT_OK.
 */
package com.cyrilio.cuisine.ui.menu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeDataManager
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.databinding.ActivityMenuRecipeDefrostNotificationBinding
import com.cyrilio.cuisine.notifications.Notifications
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.recipes.RecipeIngredientGroupsAdapter
import com.cyrilio.cuisine.ui.recipes.RecipesViewModel
import com.cyrilio.cuisine.utils.LanguageUtils
import java.text.DateFormat
import java.util.Calendar

class MenuRecipeDefrostNotificationActivity: CuisineAppCompatActivity()
{
    private lateinit var binding: ActivityMenuRecipeDefrostNotificationBinding
    private lateinit var recipeIngredientGroupsAdapter: RecipeIngredientGroupsAdapter
    private lateinit var ingredientsLinearLayoutManager: LinearLayoutManager

    private var currentRecipe: Recipe? = null
    private val recipesViewModel: RecipesViewModel by lazy { ViewModelProvider(this).get(RecipesViewModel::class.java) }
    private var recipeQtyMultiplier = 1.0f

    /**
     * Null until the user picks a date or one is restored from saved state; only its year, month
     * and day come from the picker.
     */
    private var notificationDate: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Restored before the views are built, so a date picked before a rotation is still used
        // when saving.
        if (savedInstanceState?.containsKey("notificationDate") == true)
        {
            notificationDate = Calendar.getInstance().apply { timeInMillis = savedInstanceState.getLong("notificationDate") }
        }

        binding = ActivityMenuRecipeDefrostNotificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Must run before the multiplier and adapter below, which both read currentRecipe.
        setupCurrentRecipe()

        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Clearing only empties the text, and saveNotification checks that text for an empty date.
        binding.dateTimeEditTextClearButton.setOnClickListener { binding.dateTimeEditText.setText("") }
        binding.dateTimeEditText.setOnClickListener { showDatePicker() }

        // The extra defaults to the recipe's own servings, giving 1.0 when absent. Asking for 6
        // servings of a 4-serving recipe gives 6 / 4 = 1.5.
        currentRecipe?.let { nonNullCurrentRecipe ->
            recipeQtyMultiplier = intent.getIntExtra("recipeServicesQty", nonNullCurrentRecipe.servicesQty).toFloat() / nonNullCurrentRecipe.servicesQty
            // Runs before the adapter is created, so the list is first drawn with the selection
            // this call leaves on the recipe.
            RecipeDataManager.resetIngredientsSelection(false, nonNullCurrentRecipe)
        }

        // Gets a null recipe when no lookup matched, in which case getSelectedIngredients stays
        // empty and saving reports the empty-ingredients error.
        recipeIngredientGroupsAdapter = RecipeIngredientGroupsAdapter(this, currentRecipe, recipeQtyMultiplier, null, null, null)
        binding.ingredientGroupsRecyclerView.adapter = recipeIngredientGroupsAdapter

        ingredientsLinearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.ingredientGroupsRecyclerView.layoutManager = ingredientsLinearLayoutManager
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        notificationDate?.let { outState.putLong("notificationDate", it.timeInMillis) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menuInflater.inflate(R.menu.menu_defrost_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId)
        {
            R.id.nav_save ->
            {
                saveNotification()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Tries the Firebase id, then the unique vote id, then the name. A later lookup runs only if
     * the earlier ones left currentRecipe null, and empty extras are skipped.
     */
    private fun setupCurrentRecipe()
    {
        val currentRecipeFirebaseId = intent.getStringExtra("currentRecipeFirebaseId")
        val currentRecipeName = intent.getStringExtra("currentRecipeName")
        val currentRecipeVoteId = intent.getStringExtra("currentRecipeVoteId")

        if (currentRecipeFirebaseId != null && currentRecipeFirebaseId.isNotEmpty())
        {
            currentRecipe = recipesViewModel.getRecipeByFirebaseId(currentRecipeFirebaseId)
        }

        if (currentRecipe == null && currentRecipeVoteId != null && currentRecipeVoteId.isNotEmpty())
        {
            currentRecipe = recipesViewModel.getRecipeByUniqueVoteId(currentRecipeVoteId)
        }

        if (currentRecipe == null && currentRecipeName != null && currentRecipeName.isNotEmpty())
        {
            currentRecipe = recipesViewModel.getRecipeByName(currentRecipeName)
        }
    }

    private fun showDatePicker()
    {
        // Opens the dialog on the previously picked date, or on today when none was picked yet.
        val currentDate = notificationDate ?: Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, dayOfMonth ->
            notificationDate = Calendar.getInstance()
            notificationDate?.run {
                set(Calendar.YEAR, year)
                set(Calendar.MONTH, month)
                set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val dateText = DateFormat.getDateInstance(DateFormat.MEDIUM)
                        .format(notificationDate?.time ?: Calendar.getInstance().time)
                binding.dateTimeEditText.setText(dateText)
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun saveNotification()
    {
        val selectedIngredients = getSelectedIngredients()
        // The ingredient check comes first, so with nothing selected that error shows even if the
        // date is also empty.
        if (selectedIngredients.isEmpty())
        {
            val errorTitle = getString(R.string.error)
            val errorMessage = getString(R.string.ErrorEmptyDefrostReminder)
            showError(errorTitle, errorMessage)
        }
        else if (binding.dateTimeEditText.text.isNullOrBlank())
        {
            val errorTitle = getString(R.string.error)
            val errorMessage = getString(R.string.ErrorEmptyReminderDate)
            showError(errorTitle, errorMessage)
        }
        else
        {
            createNotification(selectedIngredients)
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    private fun createNotification(ingredients: ArrayList<RecipeIngredient>)
    {
        val selectedIngredientDescriptions = arrayListOf<String?>()
        // One description per selected ingredient, in selection order. French Canada is tested
        // before French Europe, and any other language falls back to English.
        ingredients.forEach { ingredient ->
            when
            {
                LanguageUtils.isAppFrenchCanada() -> selectedIngredientDescriptions.add(ingredient.descriptionFrench)
                LanguageUtils.isAppFrenchEurope() -> selectedIngredientDescriptions.add(ingredient.descriptionFrenchEurope)
                else -> selectedIngredientDescriptions.add(ingredient.descriptionEnglish)
            }
        }
        val recipeName = if (LanguageUtils.isAppFrench()) currentRecipe?.nameFrench else currentRecipe?.nameEnglish
        // The format string receives the recipe name, or an empty string, and the descriptions
        // joined as, for example, "carrots, ground beef".
        val notificationMessage = String.format(getString(R.string.DefrostReminderTitle), recipeName ?: "", selectedIngredientDescriptions.joinToString(", "))

        // The hour and minute are set on the stored calendar itself, and nothing is scheduled or
        // logged when no date was picked.
        notificationDate?.let { calendar ->
            calendar.set(Calendar.HOUR_OF_DAY, binding.reminderTimePicker.hour)
            calendar.set(Calendar.MINUTE, binding.reminderTimePicker.minute)
            Notifications.scheduleMenuNotification(this, notificationMessage, calendar)
            CuisineAnalytics.pushEvent("Menu", "Menu", "Defrost Notification Added", "")
        }
    }

    private fun getSelectedIngredients(): ArrayList<RecipeIngredient>
    {
        val ingredients = arrayListOf<RecipeIngredient>()

        // Flattens every group in order, keeping only ingredients whose isSelected flag is set;
        // returns an empty list when there is no recipe.
        currentRecipe?.ingredientGroups?.forEach { ingredientsGroup ->
            ingredientsGroup.ingredients.forEach { ingredient -> if (ingredient.isSelected) ingredients.add(ingredient) }
        }

        return ingredients
    }
}
