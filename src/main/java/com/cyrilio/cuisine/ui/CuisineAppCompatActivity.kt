/*
 * Base activity that wraps its context in the user's chosen locale, may lock the screen to
 * portrait, and registers two notification channels on each creation. attachBaseContext runs
 * before onCreate, so every string read in onCreate, including the channel names, already uses the
 * chosen language. The remaining methods are helpers that subclasses call to show themed dialogs,
 * a progress dialog or a snackbar, to hide the keyboard, or to ask for an in-app review.
 */
package com.cyrilio.cuisine.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewManagerFactory
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.ui.grocery.GrocerySortActivity
import com.cyrilio.cuisine.ui.inventory.InventoryAddEditActivity
import com.cyrilio.cuisine.ui.menu.MenuItemNotificationActivity
import com.cyrilio.cuisine.ui.pantry.PantrySortActivity
import com.cyrilio.cuisine.ui.recipes.RecipeFilterActivity
import com.cyrilio.cuisine.ui.recipes.RecipeSortActivity
import com.cyrilio.cuisine.ui.shared.WelcomeActivity
import com.cyrilio.cuisine.ui.shared.WhatsNewActivity
import com.cyrilio.cuisine.ui.shared.WhatsNewSingleActivity
import com.cyrilio.cuisine.utils.ContextUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager

abstract class CuisineAppCompatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The listed subclasses are never forced to portrait here, so they keep whatever
        // orientation is set for them elsewhere.
        val keepsDeclaredOrientation = this is InventoryAddEditActivity ||
            this is GrocerySortActivity ||
            this is PantrySortActivity ||
            this is RecipeSortActivity ||
            this is RecipeFilterActivity ||
            this is AboutActivity ||
            this is WelcomeActivity ||
            this is WhatsNewActivity ||
            this is WhatsNewSingleActivity ||
            this is MenuItemNotificationActivity

        // Because portrait_only is a boolean resource, its value can differ by resource qualifier
        // such as screen size; when it is false, no subclass is forced to portrait.
        val isPortraitOnly = resources.getBoolean(R.bool.portrait_only)
        if (isPortraitOnly && !keepsDeclaredOrientation) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Both channels are registered on every onCreate of every subclass; registering an
        // existing channel id again updates its name and description instead of creating a
        // duplicate.
        createNotificationChannel()
        createMenuNotificationChannel()

    }

    // Force specific language when creating activity
    override fun attachBaseContext(context: Context) {
        // The setting is read through the incoming context because this activity's own base
        // context is not attached yet; the context that updateLocale returns is the one that gets
        // attached.
        val languageSetting = UserPreferencesManager.Language.getLanguageSetting(context)
        val newContext = ContextUtils.updateLocale(context, languageSetting)
        super.attachBaseContext(newContext)
    }

    private fun createNotificationChannel() {
        val name = getString(R.string.notification_channel_name)
        val description = getString(R.string.notification_channel_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // Notifications reach this channel only through this exact id string; changing it creates
        // a new channel and leaves the old one in the system settings.
        val channel = NotificationChannel("ExpiryDateNotificationChannel", name, importance).apply {
            this.description = description
        }
        // Register the channel with the system
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun createMenuNotificationChannel() {
        val name = getString(R.string.menu_reminders_channel_name)
        val description = getString(R.string.menu_reminders_channel_description)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // This id differs from the expiry channel's, so the user can mute menu reminders and
        // expiry alerts independently.
        val channel = NotificationChannel("MenuNotificationChannel", name, importance).apply {
            this.description = description
        }
        // Register the channel with the system
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
    /**
     * Builds the dialog but does not show it; the caller must call show() and dismiss(). A null
     * message leaves the text view at its layout-defined visibility.
     */
    fun createProgressDialog(message: String? = null): AlertDialog {
        // The view is inflated with a null parent because the dialog owns it; the dialog's size
        // comes from setLayout below.
        val layout = layoutInflater.inflate(R.layout.dialog_progress, null)

        if (message != null) {
            layout.findViewById<TextView>(R.id.progressTextView).apply {
                visibility = View.VISIBLE
                text = message
            }
        }

        // With setCancelable(true), Back or a tap outside can dismiss the dialog, so it may close
        // before the caller dismisses it.
        val builder = AlertDialog.Builder(this, R.style.Cuisine_ProgressDialog)
            .setCancelable(true)
            .setView(layout)
        val dialog = builder.create()
        // The width of 600 is in pixels, not dp, so the dialog's physical size changes with screen
        // density.
        val width = 600
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The window is null-checked, so the size and background are skipped if the dialog has no
        // window.
        dialog.window?.setLayout(width, height)
        dialog.window?.setBackgroundDrawableResource(R.drawable.rounded_corners_regular)
        return dialog
    }

    /**
     * completionListener runs only when OK is pressed; no cancel or dismiss listener is set, so
     * closing the dialog with Back or an outside tap never calls it.
     */
    fun showError(title: String, message: String, completionListener: (() -> Unit)? = null) {
        MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_Error)
            .setTitle(title)
            .setMessage(message)
            .setIcon(R.drawable.ic_error)
            .setPositiveButton(R.string.ok) { _, _ -> completionListener?.invoke() }
            .show()
    }

    /**
     * Same flow as showError, but with the success style and no icon.
     */
    fun showSuccess(title: String, message: String, completionListener: (() -> Unit)? = null) {
        MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_Success)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> completionListener?.invoke() }
            .show()
    }

    /**
     * Uses the question style with a warning icon and a single OK button.
     */
    fun showWarning(title: String, message: String, completionListener: (() -> Unit)? = null) {
        MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_Question)
            .setTitle(title)
            .setMessage(message)
            .setIcon(R.drawable.ic_warning)
            .setPositiveButton(R.string.ok) { _, _ -> completionListener?.invoke() }
            .show()
    }

    /**
     * Same single-button flow as showWarning, but with its own allergy style.
     */
    fun showAllergyWarning(title: String, message: String, completionListener: (() -> Unit)? = null) {
        MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_AllergyWarning)
            .setTitle(title)
            .setMessage(message)
            .setIcon(R.drawable.ic_warning)
            .setPositiveButton(R.string.ok) { _, _ -> completionListener?.invoke() }
            .show()
    }

    /**
     * Shows a long Snackbar attached to the nearest suitable parent of view.
     */
    fun showSuccessSnackbar(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The listener receives true for Yes and false for No; dismissing the dialog any other way
     * calls neither, so callers must not rely on getting an answer.
     */
    fun showYesNoQuestion(title: String, message: String, completionListener: ((Boolean) -> Unit)? = null) {
        MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_Question)
            .setTitle(title)
            .setMessage(message)
            .setIcon(R.drawable.ic_question)
            .setPositiveButton(R.string.yes) { _, _ -> completionListener?.invoke(true) }
            .setNegativeButton(R.string.no) { _, _ -> completionListener?.invoke(false) }
            .show()
    }

    /**
     * True means the user confirmed the delete and false means Cancel; dismissing the dialog with
     * Back or an outside tap reports nothing.
     */
    fun showDeleteCancelQuestion(title: String, message: String, completionListener: ((Boolean) -> Unit)? = null) {
        MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_Question)
            .setTitle(title)
            .setMessage(message)
            .setIcon(R.drawable.ic_question)
            .setPositiveButton(R.string.delete) { _, _ -> completionListener?.invoke(true) }
            .setNegativeButton(R.string.cancel) { _, _ -> completionListener?.invoke(false) }
            .show()
    }

    fun hideKeyboardFromView(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard whether it was opened explicitly or implicitly; a detached
        // view has no window token, and then nothing is hidden.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Posts to the main looper, so it can be called from any thread; the delayed block keeps a
     * reference to this activity until it runs.
     */
    fun requestReview() {

        // Ask for the in-app review after a five second delay
        Handler(Looper.getMainLooper()).postDelayed({
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            // The request is asynchronous; the flow is launched only with a ReviewInfo from a
            // successful task, and on failure nothing is shown.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    manager.launchReviewFlow(this, reviewInfo)
                }
            }
        }, 5000)

    }

}
