package com.altadex.example

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the example host under Robolectric: a new user signs up on the screens the library opens, types the code the
 * stand-in service sent, and the host prints the callbacks of the result it gets back.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        // setup() runs onCreate, which starts the authorization screens for a result.
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        idle()
        // Robolectric records the started activity but does not launch it, so the screens are
        // built from the recorded intent.
        val started = shadowOf(host).nextStartedActivityForResult
        val screens = Robolectric.buildActivity(AuthorizationActivity::class.java, started.intent).setup().get()
        idle()
        // Every step idles the main looper, so committed fragment transactions and posted work run
        // before the next lookup.
        fun type(id: Int, text: String) { screens.findViewById<EditText>(id).setText(text); idle() }
        fun tap(id: Int) { screens.findViewById<View>(id).performClick(); idle() }
        type(R.id.emailEt, "ann@example.com")
        type(R.id.passwordEt, "secret123")
        type(R.id.nameEt, "Ann")
        tap(R.id.signUpBtn)
        // getValue throws when no code was sent to this address, so the run stops here.
        val code = host.client.sentCodes.getValue("ann@example.com")
        println("code sent to ann@example.com: $code")
        type(R.id.inputEt, code)
        tap(R.id.okBtn)
        val result = shadowOf(screens)
        // Hands the finished screen's result code and data to the host as the result for the same
        // intent.
        shadowOf(host).receiveResult(started.intent, result.resultCode, result.resultIntent)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
