/*
 * Turns a drawable name into a shareable uri, then opens the share chooser on the main thread.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadShareUri(
    photo: String,
    dialog: AlertDialog,
    intent: Intent,
    activity: RecipeDetailsActivity,
) {
    // getIdentifier returns 0 when no drawable has this name.
    val resourceId =
        activity.resources.getIdentifier(photo, "drawable", activity.packageName)
    val uri =
        activity.getUriFromLocalDrawable(resourceId)
    withContext(Dispatchers.Main) {
        shareChooser(dialog, intent, uri, activity)
    }
}
