/*
 * Turns marker-tagged strings into styled, clickable text for a TextView. Each public extension
 * picks a marker pair and a style, then internalFormatter removes the markers, styles each marked
 * segment and attaches a click span that reports the segment's 1-based order. formatWith is a
 * separate step that fills "[@]" placeholders with values, in order.
 */
package com.altadex.oauth2ui.misc

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.altadex.oauth2ui.R

const val LINK_START_SYMBOL = "[@]"
const val LINK_END_SYMBOL = "[/@]"
const val BOLD_START_SYMBOL = "[b]"
const val BOLD_END_SYMBOL = "[/b]"


/**
 * Marked segments get the semibold font and no underline. If that font cannot be loaded, the text
 * is left unchanged. The click callback is optional.
 */
fun TextView.setTextWithBoldFormatting(
    text: String,
    click: ((Int) -> Unit)? = null
) {

    val typefaceBold: Typeface? =
        ResourcesCompat.getFont(context, R.font.ucom_sans_semibold)

    typefaceBold?.let { typeFaceBold ->
        this.text = internalFormatter(
            this.typeface,
            typeFaceBold,
            text,
            BOLD_START_SYMBOL ,
            BOLD_END_SYMBOL,
            this.textColors.defaultColor,
            false,
            click
        )
    }
}

/**
 * Marked segments keep the current typeface but are underlined, and a click callback is required.
 */
fun TextView.setTextWithLinkFormatting(text: String, click: (Int) -> Unit) {

    this.text = internalFormatter(
        this.typeface,
        this.typeface,
        text,
        LINK_START_SYMBOL,
        LINK_END_SYMBOL,
        this.textColors.defaultColor,
        true,
        click
    )
}

private fun internalFormatter(
    defaultTypeface: Typeface,
    replaceTypeface: Typeface,
    text: String,
    startSymbol: String,
    endSymbol: String,
    colorInt: Int,
    isUnderLine: Boolean,
    click: ((Int) -> Unit)? = null
) :CharSequence {
    var searchStart = 0
    var number = 0
    var lastIndex = 0
    val string =SpannableStringBuilder(text)


    do {
        val firstIndex = string.indexOf(startSymbol, searchStart, false)

        if (firstIndex == -1) break

            number++
            val currentNumber = number


                // The fixed lengths 3 and 4 equal the lengths of both start markers and both end
                // markers. Removing the start marker first shifts the end marker left, so the end
                // marker is searched for from firstIndex in the shortened text. Example: "Read
                // [b]terms[/b] now" becomes "Read terms now", with the segment at 5..10.
                string.delete(firstIndex, firstIndex + 3)
            //remove start symbol
                lastIndex = string.indexOf(endSymbol, firstIndex, false)
                string.delete(lastIndex, lastIndex + 4)
            //remove end symbol

           // text before the marked part
            string.setSpan(
                CustomTypefaceSpan(defaultTypeface),
                searchStart,
                firstIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            //marked part
            string.setSpan(
                CustomTypefaceSpan(replaceTypeface),
                firstIndex,
                lastIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )

            // currentNumber is captured separately on each pass, so the first segment reports 1,
            // the second reports 2, and so on.
            string.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    click?.let { it(currentNumber) }
                }
            }, firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            string.setSpan(object :ForegroundColorSpan(colorInt){
                override fun updateDrawState(textPaint: TextPaint) {
                    super.updateDrawState(textPaint)
                    textPaint.isUnderlineText = isUnderLine
                }

            }, firstIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            // The next pass searches and styles from the end of this segment in the edited text.
            searchStart = lastIndex
    }while (searchStart != -1)

    return string
}

/**
 * Replaces each remaining "[@]" in turn with the next field, and fields left over after the last
 * one are ignored. Example: "[@] and [@]" with "A" and "B" gives "A and B".
 */
fun String.formatWith(vararg fields :String):String {
    var string = this
    fields.forEach {
        string=string.replaceFirst(LINK_START_SYMBOL, it)
    }
    return string
}
