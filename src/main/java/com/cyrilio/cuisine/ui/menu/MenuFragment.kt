/*
 * Shows a two-week menu: the stored menu items whose date matches each of 14 consecutive midnights
 * become DailyMenu rows in a RecyclerView, and an anonymous MenuModifier sends each row action
 * back to a method of this fragment. Adding recipes or meals goes through activity-result
 * contracts, and currentDailyMenuPosition records which day the add sheet was opened for so the
 * result callbacks write to that day's date. After a write, a logged-in user gets a
 * one-second-delayed wipe of local MenuItem records followed by a backend fetch, and the receiver
 * for the MenuItems action rebuilds the list; other users get an immediate rebuild. Marking an
 * entry cooked lowers grocery stock through GroceryItemDataManager, and the gated actions open
 * PurchaseSubscriptionActivity when the user lacks menu access.
 */
package com.cyrilio.cuisine.ui.menu

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.MenuItem
import com.cyrilio.cuisine.data.MenuItemDataManager
import com.cyrilio.cuisine.data.MenuMealGroceryItem
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.FragmentMenuBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.pantry.PantryViewModel
import com.cyrilio.cuisine.ui.recipes.RecipesViewModel
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UnitUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils
import com.cyrilio.cuisine.utils.round
import com.cyrilio.cuisine.utils.uniqueRecipeId
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.Calendar
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

class MenuFragment : Fragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView; delayed callbacks and the global-layout
     * listener check _binding or context before they touch views.
     */
    private var _binding: FragmentMenuBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    /**
     * Each ViewModel is scoped to this fragment through ViewModelProvider(this) and created on
     * first use, so the pantry selection read in the meal callback comes from this fragment's own
     * PantryViewModel.
     */
    private val menuItemViewModel : MenuItemViewModel by lazy {
        ViewModelProvider(this).get(MenuItemViewModel::class.java)
    }
    private val recipesViewModel : RecipesViewModel by lazy {
        ViewModelProvider(this).get(RecipesViewModel::class.java)
    }
    private val groceryItemViewModel : GroceryItemViewModel by lazy {
        ViewModelProvider(this).get(GroceryItemViewModel::class.java)
    }
    private val pantryViewModel : PantryViewModel by lazy {
        ViewModelProvider(this).get(PantryViewModel::class.java)
    }


    private lateinit var menuItemAdapter : MenuItemsAdapter
    private lateinit var linearLayoutManager : LinearLayoutManager
    /**
     * Holds the 14 days built by populateMenuItems, index 0 being the first day of the current
     * week; every menuPosition passed by the adapter indexes into this list, so it must match the
     * array handed to the adapter.
     */
    private val dailyMenus : ArrayList<DailyMenu> = ArrayList()

    // Position of the daily menu an entry is being added to
    private var currentDailyMenuPosition : Int = 0


    // Defrost reminder contract setup
    private val recipeDefrostNotificationContractRegistration = registerForActivityResult(RecipeDefrostNotificationContract()) { resultCode: Int? ->  // Handle the result.
        if (resultCode != null && resultCode == Activity.RESULT_OK){
            // Reached when the recipe defrost reminder screen returns; a snackbar is shown only
            // for RESULT_OK and only when the host is a CuisineAppCompatActivity, while a null or
            // any other code does nothing.
            if (activity is CuisineAppCompatActivity) {
                (activity as CuisineAppCompatActivity).showSuccessSnackbar(binding.root, getString(R.string.defrostNotificationSaved))
            }
        }
    }


    // Menu Item reminder contract setup
    private val menuItemReminderContractRegistration = registerForActivityResult(MenuItemReminderContract()) { resultCode: Int? ->  // Handle the result.
        if (resultCode != null && resultCode == Activity.RESULT_OK){
            // Reached after the reminder screen launched by showNotification; the same RESULT_OK
            // check gates the snackbar.
            if (activity is CuisineAppCompatActivity){
                (activity as CuisineAppCompatActivity).showSuccessSnackbar(binding.root, getString(R.string.reminderSaved))
            }
        }
    }


    // Recipe selection contract setup
    private val recipeSelectionContractRegistration = registerForActivityResult(RecipeSelectionContract()) { recipeUuids: List<String> ->  // Handle the result.
        if (recipeUuids.isNotEmpty()){
            // currentDailyMenuPosition was set by addMenuItemButtonClicked just before the launch,
            // so this is the day whose sheet was used.
            val dailyMenuDate = dailyMenus[currentDailyMenuPosition].date
            if (dailyMenuDate != null) {
                CuisineAnalytics.pushEvent("Menu", "Menu", "Recipe Added To Menu", "")
                // The selection screen is seeded with the day's current recipe ids, so the
                // returned list is treated as the day's full recipe set: existing recipe entries
                // are removed and each returned id is added again, and a recipe the user unchecks
                // disappears.
                MenuItemDataManager.deleteRecipeMenuItemsForDate(dailyMenuDate)
                for (recipeUuid : String in recipeUuids) {
                    MenuItemDataManager.addRecipe(dailyMenuDate, recipeUuid)
                }

                // Logged-in users get the local MenuItem table wiped and refetched one second
                // later, and the list is rebuilt when the MenuItems broadcast arrives; offline
                // users see the local write straight away.
                if (UserManager.userIsLoggedIn) {
                    // Reset the local menu items so they are refetched from the backend
                    val handler  = Handler(Looper.getMainLooper())
                    handler.postDelayed(
                        {
                            resetMenuItemDatabase()
                        },
                        1000
                    )

                } else {
                    populateMenuItems()
                }

                // Have the Showcase to enlighten 1st time user on Menu Entry button functions
                Handler(Looper.getMainLooper()).postDelayed({
                    // setupMenuEntryButtonsShowcases needs laid-out view holders and returns
                    // without marking anything when they are missing, so it runs two seconds after
                    // the list rebuild.
                    setupMenuEntryButtonsShowcases()
                }, 2000)
            }

            // Ask for a Review for user
            if (activity is CuisineAppCompatActivity){
                (activity as CuisineAppCompatActivity).requestReview()
            }
        }
    }


    // Meal creation contract setup
    private val mealCreationContractRegistration = registerForActivityResult(MealCreationContract()) { mealName: String ->  // Handle the result.
        if (mealName.isNotEmpty()){
            // The contract returns only the meal name; the grocery items come from the pantry
            // selection held in this fragment's PantryViewModel, and an empty selection adds
            // nothing and skips the review request.
            val groceryItemsForMeal = pantryViewModel.groceryItemsSelected.toTypedArray()
            if (groceryItemsForMeal.isNotEmpty()) {
                val dailyMenuDate = dailyMenus[currentDailyMenuPosition].date
                if (dailyMenuDate != null) {
                    CuisineAnalytics.pushEvent("Menu", "Menu", "Meal Added To Menu", "")
                    // The meal is stored against the same day as the recipe path, using
                    // currentDailyMenuPosition.
                    MenuItemDataManager.addMeal(dailyMenuDate, mealName, groceryItemsForMeal)

                    if (UserManager.userIsLoggedIn) {
                        // Reset the local menu items so they are refetched from the backend
                        val handler  = Handler(Looper.getMainLooper())
                        handler.postDelayed(
                        {
                                resetMenuItemDatabase()
                            },
                        1000
                        )
                    } else {
                        populateMenuItems()
                    }

                    // Have the Showcase to enlighten 1st time user on Menu Entry button functions
                    Handler(Looper.getMainLooper()).postDelayed({
                        setupMenuEntryButtonsShowcases()
                    }, 2000)
                }

                // Ask for a Review for user
                if (activity is CuisineAppCompatActivity){
                    (activity as CuisineAppCompatActivity).requestReview()
                }
            }
        }
    }


    // Recipe Add to grocery list contract setup
    private val recipeAddToGroceryListContractRegistration = registerForActivityResult(RecipeAddToGroceryListContract()) { resultCode: Int? ->  // Handle the result.
        if (resultCode != null && resultCode == Activity.RESULT_OK){
            // Result of adding a recipe's ingredients to the grocery list; only RESULT_OK shows
            // the snackbar.
            if (activity is CuisineAppCompatActivity) {
                (activity as CuisineAppCompatActivity).showSuccessSnackbar(binding.root, getString(R.string.itemsAddedToGroceryList))
            }
        }
    }


    // Meal Add to grocery list contract setup
    private val mealAddToGroceryListContractRegistration = registerForActivityResult(MealAddToGroceryListContract()) { resultCode: Int? ->  // Handle the result.
        if (resultCode != null && resultCode == Activity.RESULT_OK){
            // Result of adding a meal's items to the grocery list, handled the same way as the
            // recipe variant.
            if (activity is CuisineAppCompatActivity) {
                (activity as CuisineAppCompatActivity).showSuccessSnackbar(binding.root, getString(R.string.itemsAddedToGroceryList))
            }
        }
    }


    // Meal Defrost reminder contract setup
    private val mealDefrostNotificationContractRegistration = registerForActivityResult(MealDefrostNotificationContract()) { resultCode: Int? ->  // Handle the result.
        if (resultCode != null && resultCode == Activity.RESULT_OK){
            // Result of the meal defrost reminder screen; shares the recipe variant's message
            // string.
            if (activity is CuisineAppCompatActivity) {
                (activity as CuisineAppCompatActivity).showSuccessSnackbar(binding.root, getString(R.string.defrostNotificationSaved))
            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentMenuBinding.inflate(inflater, container, false)


        // Upsell the menu feature once
        if (activity != null && !UserManager.hasAccessToMenu && !UserPreferencesManager.Menu.getMenuUpsellScreenShown(activity!!)) {
            // For users without menu access the purchase screen opens once, since the shown flag
            // is stored right after launch and checked before it.
            val purchaseActivityIntent = Intent(activity, PurchaseSubscriptionActivity::class.java)
            val billingPlanMode = "EXPERT"
            purchaseActivityIntent.putExtra("minimumSubscriptionMode", billingPlanMode)
            startActivity(purchaseActivityIntent)
            UserPreferencesManager.Menu.setMenuUpsellScreenShown(true, activity!!)
        }


        //Register a receiver for broadcasts so that we get notified when menuItems is refreshed
        val intentFilter = IntentFilter("com.cyrilio.cuisine.MenuItems")

        // The three-argument registerReceiver with a flag exists from API 33;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        }else{
            activity?.registerReceiver(broadcastReceiver, intentFilter)
        }

        // Have Showcases to enlighten 1st time user on Menu functions
        binding.menuItemsRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(OnGlobalLayoutListener {
            if (_binding != null) {
                binding.menuItemsRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener{ }
            }

            // setupShowcases runs on layout passes and does nothing once its preference is stored
            // or while the first day row is not yet laid out, so a later pass can still show it.
            setupShowcases()
        })

        // Builds the list from local data at once; the adapter and layout manager are set here, so
        // setupMenuEntryButtonsShowcases relies on this having run.
        populateMenuItems()


        // Log menu usage
        CuisineAnalytics.pushEvent("Menu", "Menu", "Menu Invoked", "")

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The floating action button belongs to MainActivity and is hidden whenever the menu
        // screen resumes.
        activity?.let {
            (it as MainActivity).hideFab()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null

        // Pairs with the registration in onCreateView on the same activity, so each created view
        // registers and unregisters the receiver once.
        activity?.unregisterReceiver(broadcastReceiver)
    }


    /**
     * Setup the Showcase views for the 1st time user has the menu
     */
    private fun setupShowcases(){
        // Screenshots mode suppresses all guide overlays.
        if (Utils.isScreenshotsMode){
            return
        }

        val contextLocal : Context = context ?: return

        if (!UserPreferencesManager.Showcases.getMenuAddEntryButtonShowcaseDisplayed(contextLocal)) {
            // Position 0 is the first day row, whose plus button is the guide's target; if that
            // row is not bound yet, the preference stays unset and nothing is shown.
            val menuItemsViewHolder = binding.menuItemsRecyclerView.findViewHolderForAdapterPosition(0)
            val addEntryButton : MaterialButton? = menuItemsViewHolder?.itemView?.findViewById(R.id.plusButton)
            if (addEntryButton != null) {
                // The preference is stored before the guide is shown, so it appears only once even
                // if layout passes keep calling this method.
                UserPreferencesManager.Showcases.setMenuAddEntryButtonShowcaseDisplayed(true, contextLocal)

                val font = ResourcesCompat.getFont(contextLocal, R.font.fira_sans_regular)

                GuideView.Builder(contextLocal)
                        .setTitle(getString(R.string.addPlusButtonShowcaseTitle))
                        .setContentText(getString(R.string.addPlusButtonShowcaseText))
                        .setTargetView(addEntryButton)
                        .setTitleTypeFace(font)
                        .setContentTypeFace(font)
                        .setTargetView(addEntryButton)
                        .setDismissType(DismissType.anywhere)
                        .build()
                        .show()
            }
        }
    }


    /**
     * Setup the Showcase views for the 1st time user has the menu entry buttons
     */
    private fun setupMenuEntryButtonsShowcases(){
        if (Utils.isScreenshotsMode){
            return
        }

        val contextLocal : Context = context ?: return

        // The guide only targets the day just edited when its row comes before the last visible
        // position; for example, with rows 0 to 3 visible, an edit on day 3 shows no guide.
        if (!UserPreferencesManager.Showcases.getMenuEntryButtonsShowcasesDisplayed(contextLocal) &&
            currentDailyMenuPosition < linearLayoutManager.findLastVisibleItemPosition()) {
            val menuItemsViewHolder = binding.menuItemsRecyclerView.findViewHolderForAdapterPosition(currentDailyMenuPosition)
            // Each day row holds its own RecyclerView of entries; the guide targets the buttons of
            // that day's first entry.
            val recyclerView = menuItemsViewHolder?.itemView?.findViewById<RecyclerView>(R.id.menuItemsRecyclerView) ?: return

            val recipeViewHolder = recyclerView.findViewHolderForAdapterPosition(0)
            val groceryListButton : ImageButton? = recipeViewHolder?.itemView?.findViewById(R.id.addToCartButton)
            val defrostNotificationButton : ImageButton? = recipeViewHolder?.itemView?.findViewById(R.id.defrost_notification_button)
            val notificationButton : ImageButton? = recipeViewHolder?.itemView?.findViewById(R.id.notification_button)

            val buttonList : Array<ImageButton?> = arrayOf(groceryListButton, defrostNotificationButton, notificationButton)
            // If any of the three buttons is not found, it returns before the preference is
            // stored, so a later add can try again.
            if (buttonList.contains(null)) {
                return
            }

            buttonList.filterNotNull()

            val font = ResourcesCompat.getFont(contextLocal, R.font.fira_sans_regular)

            UserPreferencesManager.Showcases.setMenuEntryButtonsShowcasesDisplayed(true, contextLocal)

            // The three guides are chained through setGuideListener: dismissing the grocery button
            // guide opens the defrost guide, and dismissing that opens the reminder guide.
            GuideView.Builder(contextLocal)
                    .setTitle(getString(R.string.menuEntryIngredientButtonShowcaseTitle))
                    .setContentText(getString(R.string.menuEntryIngredientButtonShowcaseText))
                    .setTargetView(groceryListButton)
                    .setTitleTypeFace(font)
                    .setContentTypeFace(font)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener {
                        GuideView.Builder(contextLocal)
                                .setTitle(getString(R.string.menuEntryDefrostButtonShowcaseTitle))
                                .setContentText(getString(R.string.menuEntryDefrostButtonShowcaseText))
                                .setTargetView(defrostNotificationButton)
                                .setTitleTypeFace(font)
                                .setContentTypeFace(font)
                                .setDismissType(DismissType.anywhere)
                                .setGuideListener {
                                    GuideView.Builder(contextLocal)
                                        .setTitle(getString(R.string.menuEntryNotificationButtonShowcaseTitle))
                                        .setContentText(getString(R.string.menuEntryNotificationButtonShowcaseText))
                                        .setTargetView(notificationButton)
                                        .setTitleTypeFace(font)
                                        .setContentTypeFace(font)
                                        .setDismissType(DismissType.anywhere)
                                        .build()
                                        .show()
                                }
                                .build()
                                .show()
                    }
                    .build()
                    .show()
        }
    }

    /**
     * Builds the daily menus of the two weeks and sets up the menu list
     */
    private fun populateMenuItems(){
        // The list is rebuilt from scratch each time, so positions held by earlier adapter
        // callbacks refer to the new contents.
        dailyMenus.clear()

        // Get 2 weeks' menu
        for (dayIndex in 0..13) {
            val dateCalendar = Calendar.getInstance()

            // Moves the date to the minimum DAY_OF_WEEK (Sunday in Calendar's constants) within
            // the current week as the calendar's locale defines it; adding dayIndex 0 to 13 then
            // gives 14 consecutive days, for example that Sunday through the Saturday of the
            // following week.
            dateCalendar[Calendar.DAY_OF_WEEK] = dateCalendar.getActualMinimum(Calendar.DAY_OF_WEEK)
            dateCalendar.add(Calendar.DAY_OF_MONTH, dayIndex)

            // Clearing the time fields puts each date at local midnight, which is the value
            // fetchMenuItemsForDate compares stored dates against.
            dateCalendar[Calendar.HOUR_OF_DAY] = 0
            dateCalendar[Calendar.MINUTE] = 0
            dateCalendar[Calendar.SECOND] = 0
            dateCalendar[Calendar.MILLISECOND] = 0

            // Each of the 14 calls reads all menu items from the ViewModel and filters them for
            // this single date.
            val dayMenuItems = fetchMenuItemsForDate(dateCalendar)
            dailyMenus.add(DailyMenu(dateCalendar, dayMenuItems))
        }

        activity?.let { activity ->
            context?.let { context ->
                // Sets the adapter/provides the data to the RV
                menuItemAdapter = MenuItemsAdapter(context, activity, dailyMenus.toTypedArray(),
                    groceryItemViewModel, object : MenuModifier{
                        // Every callback receives adapter positions and forwards them to the
                        // matching fragment method, which indexes dailyMenus with them.
                        override fun addMenuItemClicked(menuPosition: Int) {
                            addMenuItemButtonClicked(menuPosition)
                        }

                        override fun menuItemDeleted(menuPosition: Int, menuItemPosition: Int) {
                            menuItemDeletedViaSwipe(menuPosition, menuItemPosition)
                        }

                        override fun notificationButtonClicked(menuPosition: Int, menuItemPosition: Int) {
                            // The reminder contract is launched without the positions, so the
                            // selected entry is not passed on.
                            showNotification()
                        }

                        override fun defrostNotificationButtonClicked(menuPosition: Int, menuItemPosition: Int) {
                            showDefrostNotification(menuPosition, menuItemPosition)
                        }

                        override fun addToGroceryListButtonClicked(menuPosition: Int, menuItemPosition: Int) {
                            showAddToGroceryList(menuPosition, menuItemPosition)
                        }

                        override fun portionsModified(menuPosition: Int, menuItemPosition: Int, newValue: Int) {
                            handlePortionsModified(menuPosition, menuItemPosition, newValue)
                        }

                        override fun menuItemCooked(menuPosition: Int, menuItemPosition: Int) {
                            menuItemCookedViaSwipe(menuPosition, menuItemPosition)
                        }
                    })
                binding.menuItemsRecyclerView.adapter = menuItemAdapter

                // Attach a LayoutManager to the RV
                linearLayoutManager = LinearLayoutManager(
                        context,
                        LinearLayoutManager.VERTICAL,
                        false
                )
                binding.menuItemsRecyclerView.layoutManager = linearLayoutManager
            }
        }
    }


    /**
     * With menu access, the reminder contract is launched with 0 as its input; without it, the
     * purchase screen opens with EXPERT as the minimum subscription mode.
     */
    private fun showNotification(){
        if (UserManager.hasAccessToMenu){
            CuisineAnalytics.pushEvent("Menu", "Menu", "Menu Item Reminder Invoked", "")
            menuItemReminderContractRegistration.launch(0)
        } else {
            if (context != null) {
                val purchaseActivityIntent = Intent(context, PurchaseSubscriptionActivity::class.java)

                val billingPlanMode = "EXPERT"
                purchaseActivityIntent.putExtra("minimumSubscriptionMode", billingPlanMode)

                startActivity(purchaseActivityIntent)
            }
        }
    }


    /**
     * A non-null recipe marks a recipe entry and picks the recipe contract; meal entries carry a
     * null recipe and use the meal contract.
     */
    private fun showDefrostNotification(menuPosition: Int, recipePosition: Int){
        if (UserManager.hasAccessToMenu){
            val menuItem = dailyMenus[menuPosition].entries[recipePosition]
            if (menuItem.recipe != null) {
                CuisineAnalytics.pushEvent("Menu", "Menu", "Recipe Defrost Notification Invoked", "")
                recipeDefrostNotificationContractRegistration.launch(menuItem)
            } else {
                CuisineAnalytics.pushEvent("Menu", "Menu", "Meal Defrost Notification Invoked", "")
                mealDefrostNotificationContractRegistration.launch(menuItem)
            }

        } else {
            if (context != null) {
                val purchaseActivityIntent = Intent(context, PurchaseSubscriptionActivity::class.java)

                val billingPlanMode = "EXPERT"
                purchaseActivityIntent.putExtra("minimumSubscriptionMode", billingPlanMode)

                startActivity(purchaseActivityIntent)
            }
        }
    }


    /**
     * Picks the recipe or meal grocery-list contract the same way showDefrostNotification picks
     * the defrost contract, and falls back to the purchase screen without access.
     */
    private fun showAddToGroceryList(menuPosition: Int, menuItemPosition: Int){
        if (UserManager.hasAccessToMenu){
            val menuItem = dailyMenus[menuPosition].entries[menuItemPosition]
            if (menuItem.recipe != null) {
                CuisineAnalytics.pushEvent("Menu", "Menu", "Recipe Add Ingredients To Grocery List Invoked", "")
                recipeAddToGroceryListContractRegistration.launch(menuItem)
            } else {
                CuisineAnalytics.pushEvent("Menu", "Menu", "Meal Add Items To Grocery List", "")
                mealAddToGroceryListContractRegistration.launch(menuItem)
            }
        } else {
            if (context != null) {
                val purchaseActivityIntent = Intent(context, PurchaseSubscriptionActivity::class.java)

                val billingPlanMode = "EXPERT"
                purchaseActivityIntent.putExtra("minimumSubscriptionMode", billingPlanMode)

                startActivity(purchaseActivityIntent)
            }
        }
    }


    /**
     * Only the in-memory entry is changed here; menuItemCookedViaSwipe reads it to scale
     * quantities, and the next populateMenuItems resets it to the recipe's servicesQty.
     */
    private fun handlePortionsModified(menuPosition: Int, menuItemPosition: Int, newValue: Int) {
        dailyMenus[menuPosition].entries[menuItemPosition].recipeServicesQty = newValue

        CuisineAnalytics.pushEvent("Menu", "Menu", "Recipe Portions Modified", "")
    }

    /**
     * Fetches Recipe entries for a given day in a menu structure
     */
    private fun fetchMenuItemsForDate(calendar: Calendar) : ArrayList<DailyMenuEntry> {
        // Stored menuDate values are seconds while the calendar gives milliseconds, so a match
        // needs menuDate times 1000 to equal the midnight timestamp; for example, a menuDate of
        // 86400 matches a timestamp of 86,400,000.
        val entries : ArrayList<DailyMenuEntry> = ArrayList()
        val menuItems = menuItemViewModel.getMenuItems()
        val timestamp: Long = calendar.timeInMillis

        val filteredMenuItems = menuItems.filter{ menuItem ->
           (menuItem.menuDate.toLong() * 1000) == timestamp
        }

        filteredMenuItems.forEach {
            val menuItemUuid = it.uuid

            // Items without a uuid are skipped, recipe items whose recipe can't be found are
            // skipped, and meal items need both a name and at least one grocery item.
            if (!menuItemUuid.isNullOrBlank()) {
                val recipeId = it.recipeId
                if (!recipeId.isNullOrBlank()) {
                    val recipe = recipesViewModel.getRecipeForUniqueId(recipeId)
                    if (recipe != null) {
                        // Portions start at the recipe's own servicesQty, which makes the
                        // cooked-quantity modifier 1.0 until the user changes them.
                        entries.add(DailyMenuEntry(menuItemUuid, it.reminderId, it.defrostReminderId, recipe, recipe.servicesQty))
                    }
                } else {
                    val mealName = it.mealName
                    val mealGroceryItemIds = it.mealGroceryItems
                    if (!mealName.isNullOrBlank() && mealGroceryItemIds.isNotEmpty()) {
                        // Meal entries carry a null recipe and zero portions, and this is what the
                        // other handlers test to tell meals from recipes.
                        entries.add(DailyMenuEntry(menuItemUuid, it.reminderId, it.defrostReminderId, null, 0, mealName, mealGroceryItemIds.toList()))
                    }
                }
            }
        }

        return entries
    }

    /**
     * Shows the options to add an existing recipe or a meal to a daily menu
     */
    private fun addMenuItemButtonClicked(position: Int) {
        if (context != null) {
            // The sheet is built only while a context exists, which is why requireContext cannot
            // throw here.
            val addMenuItemBottomSheet = BottomSheetDialog(requireContext())
            val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_add, null)

            // The bottom sheet opens fully expanded rather than peeking.
            addMenuItemBottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED

            val addExistingRecipeLayout = sheetView.findViewById<LinearLayout>(R.id.addExistingRecipe)
            val addMealLayout = sheetView.findViewById<LinearLayout>(R.id.addMealFromInventory)
            val cancelAddLayout = sheetView.findViewById<LinearLayout>(R.id.cancelAdd)
            addExistingRecipeLayout.setOnClickListener {
                addMenuItemBottomSheet.dismiss()

                CuisineAnalytics.pushEvent("Menu", "Menu", "Add Existing Recipe To Menu", "")
                // The day is recorded before the launch, because the result callback reads
                // currentDailyMenuPosition to know where to store the choice.
                currentDailyMenuPosition = position
                val recipeUuids : MutableList<String> = ArrayList()
                // Only recipe entries add their ids to the preselection; meal entries have no
                // recipe and are left out.
                dailyMenus[position].entries.forEach { menuEntry ->
                    menuEntry.recipe?.let { recipe ->
                        recipeUuids.add(recipe.uniqueRecipeId())
                    }
                }
                recipeSelectionContractRegistration.launch(recipeUuids)
            }
            addMealLayout.setOnClickListener {
                addMenuItemBottomSheet.dismiss()

                CuisineAnalytics.pushEvent("Menu", "Menu", "Create Meal For Menu", "")
                currentDailyMenuPosition = position
                // Meal creation starts with an empty input list; the items come from the pantry
                // selection when the result arrives.
                mealCreationContractRegistration.launch(emptyList())
            }
            // The cancel row is looked up with a safe call, so a layout without it still shows the
            // sheet.
            cancelAddLayout?.setOnClickListener { addMenuItemBottomSheet.dismiss() }
            addMenuItemBottomSheet.setContentView(sheetView)
            addMenuItemBottomSheet.show()
        }
    }

    /**
     * Deletes the menu entry at the given positions
     */
    private fun menuItemDeletedViaSwipe(menuPosition: Int, recipePosition: Int) {
        // The stored MenuItem is found by uuid; if none is found, nothing is deleted, logged or
        // refreshed.
        val menuItem = dailyMenus[menuPosition].entries[recipePosition]

        val menuItemDb : MenuItem? = menuItemViewModel.getMenuItemByUuid(menuItem.uuid)
        if (menuItemDb != null) {
            // An empty recipeId marks a meal, and only the analytics label depends on it.
            if (menuItemDb.recipeId.length > 0) {
                CuisineAnalytics.pushEvent("Menu", "Menu", "Delete Recipe", "")
            } else {
                CuisineAnalytics.pushEvent("Menu", "Menu", "Delete Meal", "")
            }
            // After the delete, the same logged-in split as the add paths decides between a
            // delayed backend refetch and an immediate rebuild.
            MenuItemDataManager.deleteMenuItem(menuItemDb)

            if (UserManager.userIsLoggedIn) {
                // Reset the local menu items so they are refetched from the backend
                val handler  = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    {
                        resetMenuItemDatabase()
                    },
                    1000
                )
            } else {
                populateMenuItems()
            }
        }
    }

    /**
     * Marks the menu entry at the given positions as cooked and reduces the stock of its items
     */
    private fun menuItemCookedViaSwipe(menuPosition: Int, recipePosition: Int) {
        // Recipe entries reduce stock by ingredient, while meal entries reduce stock by their
        // stored grocery item quantities.
        val recipe = dailyMenus[menuPosition].entries[recipePosition].recipe
        if (recipe != null) {
            CuisineAnalytics.pushEvent("Menu", "Menu", "Recipe Cooked", "")

            // Recipe quantities modifier
            val entryServicesQtyModifer = if (recipe.servicesQty > 0) dailyMenus[menuPosition].entries[recipePosition].recipeServicesQty.toDouble() / recipe.servicesQty else 1.0

            val ingredients : MutableList<RecipeIngredient> = ArrayList()
            // The groups are flattened so each ingredient is matched on its own; ingredients with
            // no matching grocery item change nothing.
            for (recipeIngredientGroup: RecipeIngredientGroup in recipe.ingredientGroups) {
                ingredients.addAll(recipeIngredientGroup.ingredients)
            }
            for (ingredient: RecipeIngredient in ingredients) {
                val groceryListItemFound: GroceryItem? = RecipeUtils.getMatchingIngredient(ingredient, groceryItemViewModel)

                if (groceryListItemFound != null) {
                    // If grocery item has the same units as the ingredient just decrease the stock
                    if (groceryListItemFound.units == ingredient.units) {
                        reduceInventoryForGroceryItem(groceryListItemFound, ingredient.quantity, entryServicesQtyModifer)
                    } else {
                        // If the units are different between the grocery item and the ingredient, convert the ingredient
                        val quantityConverted = UnitUtils.convert(ingredient.quantity, RecipeUnit.from(ingredient.units) ?: RecipeUnit.UNITS, RecipeUnit.from(groceryListItemFound.units) ?: RecipeUnit.UNITS)
                        if (quantityConverted != null) {
                            reduceInventoryForGroceryItem(groceryListItemFound, quantityConverted, entryServicesQtyModifer)
                        }
                    }
                }
            }
        } else {
            // Meal branch: both the name and the grocery item list must be non-empty, or no stock
            // changes.
            val menuItemMealName : String = dailyMenus[menuPosition].entries[recipePosition].mealName
            val mealGroceryItems : List<MenuMealGroceryItem> = dailyMenus[menuPosition].entries[recipePosition].mealGroceryItems

            if (menuItemMealName.isNotEmpty() && mealGroceryItems.isNotEmpty()) {
                CuisineAnalytics.pushEvent("Menu", "Menu", "Meal Cooked", "")

                // Grocery Items quantities to be changed
                mealGroceryItems.forEach {
                    // Each meal grocery item is reduced by its stored qtyToUse, with no portion
                    // scaling.
                    val groceryItem: GroceryItem? = groceryItemViewModel.getGroceryListItemForUniqueGroceryItemId(it.groceryItemId)

                    if (groceryItem != null) {
                        context?.let { it1 ->
                            GroceryItemDataManager.decreaseQtyStock(it1, groceryItem, it.qtyToUse)
                        }
                    }
                }
            }
        }

        // The snackbar is shown after either branch, even when no stock was changed.
        if (activity is CuisineAppCompatActivity) {
            (activity as CuisineAppCompatActivity).showSuccessSnackbar(binding.root, getString(R.string.RecipeMarkedDone))
        }
    }

    /**
     * Decreases the stock qty of the GroceryItem by an amount corresponding to the quantity used
     */
    private fun reduceInventoryForGroceryItem(groceryItem: GroceryItem, quantityUse : Double, entryServicesQtyModifer: Double) {
        var quantityToUse = quantityUse
        // A zero quantity is counted as 1, so an ingredient with no amount still uses one unit.
        if (quantityToUse == 0.0) {
            quantityToUse = 1.0
        }

        // With a package size, the stock drops by whole packages: for example, 500 needed, size
        // 250 and modifier 1.5 gives 500 / 250 × 1.5 = 3.0, so 3 items; without a size, quantity
        // times modifier is truncated, so 2.5 × 1.5 = 3.75 becomes 3.
        if (groceryItem.size > 0.0) {
            val itemsToBeRemoved : Int = round((quantityToUse) / groceryItem.size * entryServicesQtyModifer, 0).toInt()

            context?.let { GroceryItemDataManager.decreaseQtyStock(it, groceryItem, itemsToBeRemoved) }
        } else {
            context?.let { GroceryItemDataManager.decreaseQtyStock(it, groceryItem, (quantityToUse * entryServicesQtyModifer).toInt()) }
        }
    }

    /**
     * Deletes locally stored menuItems and refetches menuItems from backend
     */
    private fun resetMenuItemDatabase(){
        // Opens the default Realm asynchronously, deletes every MenuItem in one transaction,
        // starts MenuItemDataManager.fetchMenuItems inside that transaction, then closes the
        // instance; nothing happens if the fragment has no context.
        context?.let { localContext ->
            val realmConfig : RealmConfiguration = Realm.getDefaultConfiguration()!!

            Realm.getInstanceAsync(realmConfig, object: Realm.Callback() {
                override fun onSuccess(realm: Realm) {
                    realm.executeTransaction { r ->
                        r.where(MenuItem::class.java).findAll().deleteAllFromRealm()

                        MenuItemDataManager.fetchMenuItems(localContext)
                    }
                    realm.close()
                }
            })
        }
    }



    /**
     *  broadcastReceiver called when the menu items have been refreshed
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Matches the action in the IntentFilter from onCreateView and rebuilds the 14 days from
        // the refreshed local data.
        override fun onReceive(context: Context, intent: Intent) {

            when (intent.action) {
                "com.cyrilio.cuisine.MenuItems" -> populateMenuItems()
            }
        }
    }
}
