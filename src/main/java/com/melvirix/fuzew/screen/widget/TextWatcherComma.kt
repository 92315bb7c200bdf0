/*
 * Keeps an EditText's numeric text in US grouped form, such as 1,234.5, while the user types. Each
 * change in onTextChanged strips the commas, reformats the number with setStrDataToComma, writes
 * the result back and shifts the cursor by the number of separators gained or lost. strAmount
 * holds the last formatted text, so the setText call that re-enters onTextChanged finds a match
 * and stops there.
 */
package com.melvirix.fuzew.screen.widget

import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

class TextWatcherComma(
    private val mEditText: EditText,
    mDecimal: Int
) : TextWatcher {
    private var strAmount : String = ""
    private val mDecimalFormat = DecimalFormat.getInstance(Locale.US) as DecimalFormat

    init{
        mDecimalFormat.maximumFractionDigits = mDecimal
        mDecimalFormat.roundingMode = RoundingMode.FLOOR
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


        // Text ending in '.' is left as typed, because formatting "12." would drop the point.
        if (!s.isBlank() && s.toString() != strAmount && s[s.length-1] != '.')
        {
            Log.e("TAG", "onTextChanged : $s :::: start : $start, remove : $before, add : $count")

            val nextCursor : Int = start + count
            val strEdited : String

            // When a lone comma was deleted, drop the character in front of it instead
            if (before == 1 && start != 0 && strAmount[start] == ',')
                // Example: with strAmount "1,234", deleting the comma gives start 1, strEdited
                // ",234" and the result "234", with the cursor at 0.
                strEdited = strAmount.removeRange(start - before, start)
            else if (before == 1 && start == 0 && s[start] == ',') {
                strEdited = s.toString().removeRange(start, before)
            }
            else
                strEdited = s.toString()
            val editedLength = strEdited.length

            strAmount = setStrDataToComma(strEdited.replace(",","")) ?: return

            for (filter in mEditText.filters)
            {
                if (filter is InputFilter.LengthFilter && filter.max < strAmount.length)
                    return
            }

            // Example: typing "4" after "123" formats to "1,234", a gap of 1, so the cursor lands
            // at 4+1=5.
            val gapPosition = strAmount.length - editedLength

            Log.e("TAG", "onTextChanged gap : $gapPosition")

            mEditText.setText(strAmount)
            Selection.setSelection(mEditText.text as Spannable, nextCursor+gapPosition)
        }
    }

    private fun setStrDataToComma(strPlain : String) : String? {

        if (strPlain.isEmpty())
        {
            return ""
        }

        try {
            val decimal = BigDecimal(strPlain)
            val decimalPos = decimal.scale()

            // Too many fraction digits returns null, and onTextChanged then leaves the typed text
            // unformatted.
            if (decimalPos > mDecimalFormat.maximumFractionDigits)
                return null
            mDecimalFormat.minimumFractionDigits = decimalPos
            return mDecimalFormat.format(decimal)
        }catch (_: Exception){

        }
        // Reached only when parsing fails, so the text comes back with its commas removed.
        return strPlain
    }

    override fun afterTextChanged(s: Editable) {

    }
}
