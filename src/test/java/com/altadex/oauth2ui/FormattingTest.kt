/*
 * Tests the text helpers in misc: recognizing and spacing phone numbers, detecting content type,
 * filling placeholders and applying bold markers to a TextView. Each assertion pairs an input with
 * the exact output the helper must give, so a change to any rule shows up as a mismatched string.
 */
package com.altadex.oauth2ui

import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.altadex.oauth2ui.misc.CustomTypefaceSpan
import com.altadex.oauth2ui.misc.Utils.ContentType
import com.altadex.oauth2ui.misc.formatMobile
import com.altadex.oauth2ui.misc.formatWith
import com.altadex.oauth2ui.misc.getContentType
import com.altadex.oauth2ui.misc.isPhone
import com.altadex.oauth2ui.misc.setTextWithBoldFormatting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class FormattingTest : HostAppTest() {

    @Test
    fun phonesAreRecognizedAndSpacedByTheirLength() {
        // The + and 00 international prefixes give the same spaced result, and a nine-digit local
        // number is split 3-3-3.
        assertEquals("+374 91 234 567", "+37491234567".formatMobile())
        assertEquals("+374 91 234 567", "0037491234567".formatMobile())
        assertEquals("091 234 567", "091234567".formatMobile())
        // One digit short, the string is not a phone, so formatMobile returns it unchanged and
        // isPhone is false; the empty string is not a phone either.
        assertEquals("+3749123456", "+3749123456".formatMobile())
        assertFalse("+3749123456".isPhone())
        assertFalse("".isPhone())
        assertEquals(ContentType.EMAIL, getContentType("ann@example.com"))
        assertEquals(ContentType.PHONE, getContentType("+37491234567"))
        // Input that is neither an email nor a phone has no content type, so getContentType
        // returns null.
        assertNull(getContentType("ann"))
    }

    @Test
    fun formatWithFillsThePlaceholdersInOrder() {
        // Each argument fills the next [@] in order, and a placeholder with no argument left stays
        // as it is.
        assertEquals("Code 123 sent to ann, [@]", "Code [@] sent to [@], [@]".formatWith("123", "ann"))
    }

    @Test
    fun boldMarkersAreDroppedAndTheirTextSetBoldAndClickableByNumber() {
        val view = TextView(host)
        val clicked = mutableListOf<Int>()
        // The callback receives the number of the bold part clicked, counting from 1, as the [1,
        // 2] result below shows.
        view.setTextWithBoldFormatting("Hi [b]Ann[/b] and [b]Bob[/b]!") { clicked += it }
        val text = view.text as Spanned
        assertEquals("Hi Ann and Bob!", text.toString())
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("Ann", "Bob"), links.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        links.forEach { it.onClick(view) }
        assertEquals(listOf(1, 2), clicked)
        val bold = ResourcesCompat.getFont(host, R.font.ucom_sans_semibold)
        // Maps each typeface span's text to the typeface it sets on a fresh paint, so plain runs
        // and bold runs can be checked together.
        val faces = text.getSpans(0, text.length, CustomTypefaceSpan::class.java).associate {
            text.substring(text.getSpanStart(it), text.getSpanEnd(it)) to TextPaint().apply { it.updateDrawState(this) }.typeface
        }
        // Plain runs get the view's own typeface and bold runs the semibold font; the trailing "!"
        // has no typeface span, since the map lacks it.
        assertEquals(mapOf("Hi " to view.typeface, "Ann" to bold, " and " to view.typeface, "Bob" to bold), faces)
        view.setTextWithBoldFormatting("Plain")
        // Text without markers gets no spans of any kind.
        assertEquals(0, (view.text as Spanned).getSpans(0, 5, Any::class.java).size)
    }
}
