/*
 * Stand-in for DotsIndicator (com.mazenrashed.dotsindicator): the library is only published on a
 * repository this machine can't reach. A small working replacement: a row of round dots, one of
 * them selected (full colour, the others faded). Tapping dot i calls onSelectListener(i) and
 * selects it. The number of dots is the layout's dots_count attribute if it has one, else four.
 */
package com.mazenrashed.dotsindicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

class DotsIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var onSelectListener: ((Int) -> Unit)? = null

    private var selection = -1
    private val dots = ArrayList<View>()
    private val dotColor: Int

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val accent = context.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
        dotColor = accent.getColor(0, Color.DKGRAY)
        accent.recycle()
        var count = 4
        if (attrs != null) {
            for (i in 0 until attrs.attributeCount) {
                if (attrs.getAttributeName(i) == "dots_count") count = attrs.getAttributeIntValue(i, count)
            }
        }
        val density = resources.displayMetrics.density
        val size = (8 * density).toInt()
        val margin = (4 * density).toInt()
        for (position in 0 until count) {
            val dot = View(context)
            dot.setOnClickListener {
                onSelectListener?.invoke(position)
                setDotSelection(position)
            }
            addView(dot, LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) })
            dots.add(dot)
        }
        setDotSelection(0)
    }

    fun setDotSelection(position: Int) {
        if (position == selection) return
        selection = position
        for ((i, dot) in dots.withIndex()) {
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) dotColor else (dotColor and 0x00FFFFFF) or 0x55000000)
            }
        }
    }
}
