/*
 * Shows a screen of three import buttons, each opening its own import activity. Every button first
 * checks UserManager.canImportRecipesFromCompetitors and, when it is false, opens
 * PurchaseSubscriptionActivity instead. The flag is read at tap time, not in onCreate, so a change
 * to it takes effect on the next tap without recreating the screen. Nothing is returned from the
 * launched screens.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Intent
import android.os.Bundle
import com.cyrilio.cuisine.databinding.ActivityRecipeImportBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.UserManager

class RecipeImportActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityRecipeImportBinding

    // Called when the activity is first created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipeImportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // setSupportActionBar needs the inflated toolbar, so it must run after setContentView has
        // attached the binding's root.
        setSupportActionBar(binding.toolbar)
        // The toolbar's back arrow goes through the back-press dispatcher, so any registered back
        // callbacks run just as for the system back button.
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Import Paprika button
        binding.importPaprikaButton.setOnClickListener {
            launchPaprikaImportProcess()
        }
        // Import RecipeKeeper button
        binding.importRecipeKeeperButton.setOnClickListener {
            launchRecipeKeeperImportProcess()
        }
        // Import Cookbook button
        binding.importCookBookButton.setOnClickListener {
            launchCookBookImportProcess()
        }
    }

    // Function to launch the import Paprika process
    private fun launchPaprikaImportProcess() {
        // Each launcher repeats this same gate; a new import source needs the same check to keep
        // imports behind the subscription.
        if (UserManager.canImportRecipesFromCompetitors) {
            val intent = Intent(this@RecipeImportActivity, PaprikaImportActivity::class.java)
            startActivity(intent)
        } else {
            val intent =
                Intent(this@RecipeImportActivity, PurchaseSubscriptionActivity::class.java)
            startActivity(intent)
        }
    }

    // Function to launch the import RecipeKeeper process
    private fun launchRecipeKeeperImportProcess() {
        // Same gate as the other launchers; only the target activity differs.
        if (UserManager.canImportRecipesFromCompetitors) {
            val intent =
                Intent(this@RecipeImportActivity, RecipeKeeperImportActivity::class.java)
            startActivity(intent)
        } else {
            val intent =
                Intent(this@RecipeImportActivity, PurchaseSubscriptionActivity::class.java)
            startActivity(intent)
        }
    }

    // Function to launch the import Cook Book process
    private fun launchCookBookImportProcess() {
        // Same gate again; when false, all three buttons lead to the same purchase screen.
        if (UserManager.canImportRecipesFromCompetitors) {
            val intent =
                Intent(this@RecipeImportActivity, CookBookImportActivity::class.java)
            startActivity(intent)
        } else {
            val intent =
                Intent(this@RecipeImportActivity, PurchaseSubscriptionActivity::class.java)
            startActivity(intent)
        }
    }
}
