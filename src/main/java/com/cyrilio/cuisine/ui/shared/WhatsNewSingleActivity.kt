/*
 * Builds one styled text block for a what's-new screen: a centered, enlarged, primary-colored
 * title, then three bullet paragraphs whose wrapped lines align past the bullet. The block is set
 * on a single text view, and the continue button only closes the screen.
 */
package com.cyrilio.cuisine.ui.shared

import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AlignmentSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.RelativeSizeSpan
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivityWhatsNewSingleBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.CustomTypefaceSpan

class WhatsNewSingleActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivityWhatsNewSingleBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWhatsNewSingleBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val spanText = SpannableStringBuilder("")

        val title = getString(R.string.whatsNewSingleTitle)
        val boldSpan = SpannableString(title)
        boldSpan.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, title.length, 0)
        boldSpan.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, title.length, 0)
        boldSpan.setSpan(RelativeSizeSpan(1.5f), 0, title.length, 0)
        // getFont can return null. In that case the title keeps the view's own typeface, and the
        // color, alignment and size spans still apply.
        ResourcesCompat.getFont(this, R.font.fira_sans_semibold)?.let {
            boldSpan.setSpan(CustomTypefaceSpan(it), 0, title.length, 0)
        }
        spanText.append(boldSpan)
        // The blank line ends the title paragraph, so the center alignment span does not reach the
        // bullets.
        spanText.append(SpannableString("\n\n"))

        val bullet = "\u25cf "
        // Width is measured with the text view's own paint, so the hanging indent matches the
        // rendered bullet and its trailing space.
        val bulletWidth = binding.whatNewSingleTextView.paint.measureText(bullet)

        val bullets = listOf(
            getText(R.string.whatsNewSingle1),
            getText(R.string.whatsNewSingle2),
            getText(R.string.whatsNewSingle3)
        )
        var tpos = spanText.length
        bullets.forEach { bulletText: CharSequence ->
            spanText.append(bullet)
            spanText.append(bulletText)
            spanText.append("\n\n")
            // The first line gets no indent, and wrapped lines are indented by the bullet width.
            // The span covers the bullet and text but not the trailing newlines; for example, with
            // tpos 20, a 2-char bullet and 30-char text, it spans 20 to 52.
            spanText.setSpan(LeadingMarginSpan.Standard(0, bulletWidth.toInt()), tpos, tpos + bullet.length + bulletText.length, 0)
            tpos = spanText.length
        }

        binding.whatNewSingleTextView.text = spanText

        binding.continueButton.setOnClickListener {
            finish()
        }
    }

}
