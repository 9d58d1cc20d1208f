/*
 * An EditText that treats every digit typed as part of an amount in cents and redisplays it as
 * currency for the current locale. Each constructor installs the same TextWatcher. The watcher
 * strips non-digits, divides by 100 into value, rewrites the text with NumberFormat and moves the
 * caret to the end of the amount. onSelectionChanged keeps the caret pinned there. setLocale
 * changes the format and re-feeds the stored amount so the watcher formats it again.
 */
package com.marcoscg.currencyedittext

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class CurrencyEditText : AppCompatEditText {
    /**
     * Amount last parsed by the watcher, in currency units; it stays 0.0 until the first text
     * change.
     */
    internal var value = 0.0
    private var locale: Locale? = null
    /**
     * Limit on the number of digits, cents included; setMaxLength stores its argument plus 2.
     */
    private var maxLength = 30
    private var currency: Currency? = null

    constructor(context: Context) : super(context) {
        inputType = InputType.TYPE_CLASS_NUMBER
        locale = Locale.getDefault()
        currency = Currency.getInstance(locale)

        addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Stripping every non-digit removes the symbol, grouping and decimal separators
                // left by the previous formatting. Typing 5 after "$12.34" gives "12345", so value
                // becomes 123.45 and the text becomes "$123.45" in a US locale. Over the limit,
                // only the final character is dropped, which undoes the keystroke that went one
                // digit past it. An empty string parses as null and yields 0.0.
                var cleanString = s.toString().replace("\\D+".toRegex(), "")
                if (cleanString.length > maxLength)
                    cleanString = cleanString.substring(0, cleanString.length - 1)
                value = (cleanString.toDoubleOrNull() ?: 0.0) / 100

                val formatted = NumberFormat.getCurrencyInstance(locale).format(value)
                // The listener is detached around setText because setText fires onTextChanged
                // again, which would otherwise recurse without end.
                this@CurrencyEditText.removeTextChangedListener(this)
                this@CurrencyEditText.setText(formatted)
                setSelection(getEndingSelection())
                addTextChangedListener(this)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        val text = this.text
        // Setting "0" goes through the watcher, so an empty field starts out formatted as zero,
        // e.g. "$0.00".
        if (text == null || text.isEmpty()) {
            this.setText("0")
        }
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inputType = InputType.TYPE_CLASS_NUMBER
        locale = Locale.getDefault()
        currency = Currency.getInstance(locale)

        // Same watcher and initial text as the single-argument constructor; a change to one of the
        // three copies must be made in all of them.
        addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var cleanString = s.toString().replace("\\D+".toRegex(), "")
                if (cleanString.length > maxLength)
                    cleanString = cleanString.substring(0, cleanString.length - 1)
                value = (cleanString.toDoubleOrNull() ?: 0.0) / 100

                val formatted = NumberFormat.getCurrencyInstance(locale).format(value)
                this@CurrencyEditText.removeTextChangedListener(this)
                this@CurrencyEditText.setText(formatted)
                setSelection(getEndingSelection())
                addTextChangedListener(this)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        val text = this.text
        if (text == null || text.isEmpty()) {
            this.setText("0")
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        inputType = InputType.TYPE_CLASS_NUMBER
        locale = Locale.getDefault()
        currency = Currency.getInstance(locale)

        // Third copy of the same watcher and initial text; keep it in step with the other two
        // constructors.
        addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var cleanString = s.toString().replace("\\D+".toRegex(), "")
                if (cleanString.length > maxLength)
                    cleanString = cleanString.substring(0, cleanString.length - 1)
                value = (cleanString.toDoubleOrNull() ?: 0.0) / 100

                val formatted = NumberFormat.getCurrencyInstance(locale).format(value)
                this@CurrencyEditText.removeTextChangedListener(this)
                this@CurrencyEditText.setText(formatted)
                setSelection(getEndingSelection())
                addTextChangedListener(this)
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        val text = this.text
        if (text == null || text.isEmpty()) {
            this.setText("0")
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)

        // Any caret move by the user is snapped back to the end of the amount. The check skips
        // setSelection when the caret is already there, since setSelection calls back into this
        // method.
        if (selectionEnd != getEndingSelection()) {
            setSelection(getEndingSelection())
        }
    }


    fun setLocale(locale: Locale) {
        this.locale = locale
        this.currency = Currency.getInstance(locale)
        // Feeds the amount back as a string of cents, e.g. 12.34 becomes "1234", so the watcher
        // reformats it with the new locale.
        this.setText(Math.round(value * 100).toString())
    }

    fun setMaxLength(maxLength: Int) {
        // The 2 extra digits are the cents, so setMaxLength(5) allows amounts up to 99999.99.
        this.maxLength = maxLength + 2
    }

    fun getNumericValue(): Double { return value }

    // Caret position at the end of the amount, not counting the currency symbol and whitespace
    internal fun getEndingSelection(): Int {
        // If the text ends in a digit, as "$12.34" does, the caret goes to its full length.
        // Otherwise the symbol and whitespace are removed and the remaining length is used, so
        // "12,34 €" gives 5, right after the last digit.
        val cleanString = this.text.toString()
        return if (cleanString.isNotEmpty() && cleanString.last().isDigit()) cleanString.length
        else cleanString.replace(("[" + currency?.symbol + "\\s]").toRegex(), "").length
    }
}
