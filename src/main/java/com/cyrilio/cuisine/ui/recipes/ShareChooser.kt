/*
 * Dismisses the dialog and launches a share chooser that sends the uri as an image stream.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.cyrilio.cuisine.R

internal fun shareChooser(
    dialog: AlertDialog,
    intent: Intent,
    uri: Uri,
    activity: RecipeDetailsActivity,
) {
    dialog.dismiss()
    intent.putExtra(Intent.EXTRA_STREAM, uri)
    intent.type = "image/*"
    // Lets the app picked in the chooser read the content uri.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)))
}
