/*
 * Shares a recipe's local photo from a background thread, dismissing the dialog and logging if
 * anything fails.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.cyrilio.cuisine.data.Recipe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun sharePhoto(
    recipe: Recipe,
    dialog: AlertDialog,
    activity: RecipeDetailsActivity,
    intent: Intent
) {
    // For example "pasta.jpg" becomes "pasta", and a name without a dot is kept whole.
    try {
        // Drawable resource name is the file name without its extension
        val photo = recipe.localPhoto.split(".")[0]
        withContext(Dispatchers.IO) {
            loadShareUri(photo, dialog, intent, activity)
        }
    } catch (exc: Exception) {
        dialog.dismiss()
        Timber.e(Exception("Unexpected error converting image: ${exc.localizedMessage}"))
    }
}
