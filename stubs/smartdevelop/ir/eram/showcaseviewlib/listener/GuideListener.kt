/*
 * Stand-in for ShowCaseView's listener (smartdevelop.ir.eram.showcaseviewlib.listener): the
 * library isn't served by the package registry here (see ../GuideView.kt). Called when a guide
 * is dismissed, with the view it pointed at.
 */
package smartdevelop.ir.eram.showcaseviewlib.listener

import android.view.View

fun interface GuideListener {
    fun onDismiss(view: View?)
}
