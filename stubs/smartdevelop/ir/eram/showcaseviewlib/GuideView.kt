/*
 * Stand-in for ShowCaseView's GuideView (smartdevelop.ir.eram.showcaseviewlib): the library is
 * only published on a repository this machine can't reach. A small working replacement: show()
 * lays a dimmed overlay over the activity's window (its decor view), outlines the target view and
 * puts a card with the title and text below the target (above it when the target is in the lower
 * half). A touch where the dismiss type allows it removes the overlay and calls the listener.
 */
package smartdevelop.ir.eram.showcaseviewlib

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

/**
 * The Builder only stores its settings, dismissing on the target view unless told otherwise, and
 * build() makes the view; the target's place is read from window coordinates again on every
 * layout, draw and touch, so the card and outline follow it, and the overlay takes every touch so
 * nothing reaches the screen below while it shows.
 */
class GuideView private constructor(
    context: Context,
    private val targetView: View?,
    title: String?,
    contentText: String?,
    titleTypeface: Typeface?,
    contentTypeface: Typeface?,
    private val dismissType: DismissType,
    private val listener: GuideListener?
) : FrameLayout(context) {

    private val density = resources.displayMetrics.density
    private val message = LinearLayout(context)
    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * density
    }

    init {
        setBackgroundColor(0xB3000000.toInt())
        setWillNotDraw(false)
        val padding = (16 * density).toInt()
        message.orientation = LinearLayout.VERTICAL
        message.setPadding(padding, padding, padding, padding)
        message.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = 8 * density
        }
        if (!title.isNullOrEmpty()) {
            message.addView(TextView(context).apply {
                text = title
                textSize = 18f
                setTextColor(Color.BLACK)
                typeface = titleTypeface ?: Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
            })
        }
        if (!contentText.isNullOrEmpty()) {
            message.addView(TextView(context).apply {
                text = contentText
                textSize = 14f
                setTextColor(Color.DKGRAY)
                typeface = contentTypeface ?: Typeface.DEFAULT
                gravity = Gravity.CENTER
            })
        }
        addView(message, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(padding, 0, padding, 0)
        })
    }

    /** Shows the guide over the whole window of the activity it was built with. */
    fun show() {
        var c = context
        while (c !is Activity) c = (c as? ContextWrapper)?.baseContext ?: throw IllegalStateException("GuideView needs an Activity context")
        (c.window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Removes the guide and tells the listener. */
    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
        listener?.onDismiss(targetView)
    }

    /** The target's bounds in this view's coordinates; null without a laid-out target. */
    private fun targetRect(): Rect? {
        val target = targetView ?: return null
        if (!target.isAttachedToWindow) return null
        val t = IntArray(2)
        val g = IntArray(2)
        target.getLocationInWindow(t)
        getLocationInWindow(g)
        val left = t[0] - g[0]
        val top = t[1] - g[1]
        return Rect(left, top, left + target.width, top + target.height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val height = bottom - top
        val gap = (16 * density).toInt()
        val target = targetRect()
        val messageTop = when {
            target == null -> (height - message.measuredHeight) / 2
            target.centerY() < height / 2 -> target.bottom + gap
            else -> target.top - gap - message.measuredHeight
        }.coerceIn(0, maxOf(0, height - message.measuredHeight))
        message.layout(message.left, messageTop, message.right, messageTop + message.measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val target = targetRect() ?: return
        val inset = 4 * density
        canvas.drawRoundRect(
            RectF(target.left - inset, target.top - inset, target.right + inset, target.bottom + inset),
            8 * density, 8 * density, outline
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val inMessage = x in message.left until message.right && y in message.top until message.bottom
            val inTarget = targetRect()?.contains(x, y) == true
            val dismisses = when (dismissType) {
                DismissType.anywhere -> true
                DismissType.outside -> !inMessage
                DismissType.targetView -> inTarget
            }
            if (dismisses) {
                performClick()
                dismiss()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    class Builder(private val context: Context) {
        private var targetView: View? = null
        private var title: String? = null
        private var contentText: String? = null
        private var titleTypeface: Typeface? = null
        private var contentTypeface: Typeface? = null
        private var dismissType = DismissType.targetView
        private var listener: GuideListener? = null

        fun setTargetView(view: View?): Builder = apply { targetView = view }

        fun setTitle(title: String?): Builder = apply { this.title = title }

        fun setContentText(contentText: String?): Builder = apply { this.contentText = contentText }

        fun setTitleTypeFace(typeface: Typeface?): Builder = apply { titleTypeface = typeface }

        fun setContentTypeFace(typeface: Typeface?): Builder = apply { contentTypeface = typeface }

        fun setDismissType(dismissType: DismissType): Builder = apply { this.dismissType = dismissType }

        fun setGuideListener(listener: GuideListener): Builder = apply { this.listener = listener }

        fun build(): GuideView =
            GuideView(context, targetView, title, contentText, titleTypeface, contentTypeface, dismissType, listener)
    }
}
