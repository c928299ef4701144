/*
 * Checks the resend timer view on the email verification screen that a sign-up opens after sending
 * a code. RecordingCanvas keeps the paint colour of each drawText and drawArc call, so one draw
 * pass can be checked for its colours and their order. A second test measures the view under an
 * unspecified height. It also adds a never-started instance to the window and removes it again.
 */
package com.altadex.oauth2ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.altadex.oauth2ui.style.SSOResendProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The resend timer of a verification screen, as it draws, measures and leaves the window. */
class ResendTimerTest : HostAppTest() {

    /** Keeps the colour of each text and arc drawn on it. */
    private class RecordingCanvas : Canvas() {
        /**
         * Colours are kept in call order, so the assertions check the order of drawing as well as
         * the colours.
         */
        val textColors = mutableListOf<Int>()
        val arcColors = mutableListOf<Int>()
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { textColors += paint.color }
        override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) {
            arcColors += paint.color
        }
    }

    /**
     * Submitting sign-up sends the code and shows the verification screen that holds the timer.
     */
    private fun openEmailVerification(): SSOResendProgressView {
        authorize()
        submitSignUp()
        return find(R.id.resendProgressView)
    }

    @Test
    fun timerAfterASentCodeShowsItsSecondsInTheTextColourOverATransparentProgressArc() {
        val timer = openEmailVerification()
        val canvas = RecordingCanvas()
        timer.draw(canvas)
        // Expects one text draw in the texts_main colour, and two arc draws: first in the theme's
        // verification colour, then transparent.
        assertEquals(listOf(ContextCompat.getColor(activity, R.color.texts_main)), canvas.textColors)
        assertEquals(listOf(SSOProvider.provider.ssoTheme.verificationColor, Color.TRANSPARENT), canvas.arcColors)
    }

    @Test
    fun timerTakesTheWidthUnderAnUnspecifiedHeightAndLeavesTheWindowBeforeItsFirstStart() {
        val timer = openEmailVerification()
        // The width is exact at 120 while the height is unspecified, so only the width is checked.
        timer.measure(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.UNSPECIFIED))
        assertEquals(120, timer.measuredWidth)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // This view never started its timer; removing it from the window leaves it with no parent.
        val fresh = SSOResendProgressView(activity)
        content.addView(fresh)
        content.removeView(fresh)
        assertNull(fresh.parent)
    }
}
