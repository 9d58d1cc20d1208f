/*
 * Checks two gates on recipe details, against the catalogue that RecipesScreen.useCatalogue loads
 * before each test. One gate is the refusal messages a tap on the rating area shows. The other is
 * whether the filter screen shows the allergy chips for a given subscription. The refusal test
 * adds one condition at a time (signed-in user, stored vote, importedUrl, own author) and reopens
 * details each time, so every later case keeps the earlier state. After each test the catalogue is
 * dropped and the global subscription level is reset.
 */
package com.cyrilio.cuisine.ui.recipes

import android.view.View
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAuthorDataManager
import com.cyrilio.cuisine.data.RecipeVote
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.google.firebase.auth.FirebaseAuth
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppRunner::class)
@Config(qualifiers = "en-rCA")
class RecipeRulesTest {

    @Before
    fun catalogue() = RecipesScreen.useCatalogue()

    @After
    fun reset() {
        RecipesScreen.forgetCatalogue()
        UserManager.subscriptionType = SubscriptionType.NONE
    }

    /** Rating is refused when signed out, already rated, imported from a web page, one's own recipe. */
    @Test
    fun ratingIsRefusedWhenSignedOutAlreadyRatedImportedOrOwn() {
        val activity = RecipesScreen.open()
        // Opens fresh details for a recipe by its English name, taps the rating area and returns
        // the text of the dialog that appears.
        fun refusal(englishName: String): String {
            val details = RecipesScreen.openDetails(activity, englishName)
            details.findViewById<View>(R.id.ratingLinearLayout).performClick()
            return RecipesScreen.dialogText()
        }
        val context = RecipesScreen.context
        assertEquals(context.getString(R.string.onlyLoggedInUsersCanVote), refusal("Carrot soup"))

        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1")
        val realm = Realm.getDefaultInstance()
        // A vote row for the id "vote-soup" is written straight into Realm, with no rating dialog,
        // and the soup's details then answer that it was already rated.
        realm.executeTransaction { it.insertOrUpdate(RecipeVote().apply { recipeId = "vote-soup"; vote = 4.0 }) }
        assertEquals(context.getString(R.string.alreadyVotedForThisRecipe), refusal("Carrot soup"))

        // Setting importedUrl inside a transaction is all that marks the pasta as imported from a
        // web page.
        realm.executeTransaction { RecipesScreen.recipe("Chicken pasta").importedUrl = "https://www.example.com/pasta" }
        assertEquals(context.getString(R.string.importedRecipedCannotBeRanked), refusal("Chicken pasta"))

        // The recipe is created under the author named by R.string.ownRecipeAuthor with
        // isModifiable set. back() returns to the main screen before its details are opened.
        RecipeAuthorDataManager.createRecipeAuthorWithRecipe(context.getString(R.string.ownRecipeAuthor),
            recipe = Recipe().apply { nameEnglish = "Toast"; nameFrench = "Toast"; servicesQty = 1; isModifiable = true })
        RecipesScreen.back()
        assertEquals(context.getString(R.string.userAddedRecipeCannotBeRanked), refusal("Toast"))
    }

    /** The allergy section of a recipe's details shows for paid users only. */
    @Test
    fun filterAllergySectionIsForPaidUsersOnly() {
        val activity = RecipesScreen.open()
        // NONE must leave the chips GONE and PRO must make them VISIBLE. The same main activity
        // starts a new filter screen each round, after the level is changed.
        for ((subscription, shown) in listOf(SubscriptionType.NONE to View.GONE, SubscriptionType.PRO to View.VISIBLE)) {
            UserManager.subscriptionType = subscription
            shadowOf(activity).clickMenuItem(R.id.nav_recipe_filter)
            val filter = Robolectric.buildActivity(RecipeFilterActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            assertEquals(shown, filter.findViewById<View>(R.id.allergiesChipGroup).visibility)
        }
    }
}
