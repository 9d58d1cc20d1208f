package com.cyrilio.cuisine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Test helpers: start the app as the launcher does, and read what the screen shows. */
object Screen {

    /** The manifest's launcher activity, started with the launcher's intent (the application class comes first). */
    fun launch(extras: Intent.() -> Unit = {}): ActivityController<Activity> {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply(extras)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The views on screen, the topmost window first when a dialog shows. */
    fun roots(activity: Activity): List<View> =
        listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)

    fun visible(root: View): Sequence<View> = sequence {
        if (!root.isShown) return@sequence
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(visible(root.getChildAt(i)))
    }

    /** Each visible view with an id or a text, as "id: text". */
    fun describe(activity: Activity): List<String> = roots(activity).flatMap { root ->
        visible(root).mapNotNull { view ->
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            if (id == null && text == null) null else listOfNotNull(id, text).joinToString(": ")
        }.toList()
    }

    fun texts(activity: Activity): List<String> = roots(activity).flatMap { root ->
        visible(root).mapNotNull { (it as? TextView)?.text?.toString() }.toList()
    }

    /** Clicks the visible view showing this text, in the topmost window that has it. */
    fun clickText(activity: Activity, text: String) {
        val view = roots(activity).firstNotNullOfOrNull { root ->
            visible(root).firstOrNull { (it as? TextView)?.text?.toString() == text }
        } ?: error("no visible \"$text\" in ${describe(activity)}")
        view.performClick()
        idle()
    }
}
