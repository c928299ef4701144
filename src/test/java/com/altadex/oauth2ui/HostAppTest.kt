package com.altadex.oauth2ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.altadex.oauth2ui.aauthorization.AuthorizationActivity
import com.altadex.oauth2ui.accountPicker.AccountPickerFragment
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.tasks.UserErrorTypes
import com.google.android.material.textfield.TextInputLayout
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/**
 * Test helper: plays the host app. It builds the stand-in client, initializes SSOProvider, starts an action for a
 * result, opens the AuthorizationActivity that the action asked for and drives its screens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostAppTest {
    protected lateinit var client: SSOClient
    protected lateinit var host: Activity
    protected lateinit var activity: AuthorizationActivity
    /**
     * Overridden as a constant so it is already set when initializeHost reads it.
     */
    protected open val phoneVerification = false
    /**
     * The English assertions on dialog texts depend on this locale.
     */
    protected val locale: Locale = Locale.ENGLISH
    /** Every preparation or switch callback the library fired, by name. */
    protected val events = mutableListOf<String>()

    /**
     * onError is recorded with its type, e.g. "onError NOT_VALID_EMAIL", so tests can tell errors
     * apart.
     */
    protected val preparation = object : SwitchAccountCallBack {
        override fun onStartPrepare() { events += "onStartPrepare" }
        override fun onCompletePrepare() { events += "onCompletePrepare" }
        override fun onSwitchComplete() { events += "onSwitchComplete" }
        override fun onVerificationStart() { events += "onVerificationStart" }
        override fun onError(userErrorTypes: UserErrorTypes, msg: String?) { events += "onError $userErrorTypes" }
    }

    @Before
    fun initializeHost() {
        // SSOProvider may be initialized once per process; each test starts as a new host app.
        SSOProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        client = SSOClient(RuntimeEnvironment.getApplication(), "example", "Example", "http://localhost",
            false, phoneVerification)
        SSOProvider.initialize(client)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Every driver step idles, so posted work and callbacks have run before the next assertion.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs a start call as the host does and opens the activity it asked for, if it asked for one. */
    protected fun open(start: SSOProvider.() -> Unit): AuthorizationActivity? {
        SSOProvider.provider.start()
        idle()
        // Null when the call started nothing, as with an invalid migration email.
        val started = shadowOf(host).nextStartedActivityForResult ?: return null
        // Built from the started intent, so the activity sees exactly the extras the action put.
        activity = Robolectric.buildActivity(AuthorizationActivity::class.java, started.intent).setup().get()
        idle()
        return activity
    }

    protected fun authorize() = open { startAuthorizationAction(host, 1, locale, 0, preparation) }

    protected val screen: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!

    protected fun <T : View> find(id: Int): T = screen.requireView().findViewById(id)

    protected fun type(id: Int, text: String) {
        find<EditText>(id).setText(text)
        idle()
    }

    protected fun click(id: Int) {
        find<View>(id).performClick()
        idle()
    }

    /** Types the code the stand-in service sent to an email or phone, as the user reads it from the mail or SMS. */
    protected fun enterCode(to: String) = type(R.id.inputEt, client.sentCodes.getValue(to))

    /** Sends a new user's sign-up from the sign-up screen. */
    protected fun submitSignUp(email: String = "ann@example.com", password: String = "secret123", name: String = "Ann",
                               phone: String = "") {
        type(R.id.emailEt, email)
        // An empty phone leaves the field untouched.
        if (phone.isNotEmpty()) type(R.id.phoneEt, phone)
        type(R.id.passwordEt, password)
        type(R.id.nameEt, name)
        click(R.id.signUpBtn)
    }

    /** Signs a new user up from the sign-up screen and confirms the emailed code. */
    protected fun signUp(email: String, password: String, name: String, phone: String = "") {
        submitSignUp(email, password, name, phone)
        enterCode(email)
    }

    /** Signs a new user up to the end from a host's authorization (through the picker's add row once accounts exist). */
    protected fun store(email: String, name: String, phone: String = "") {
        authorize()
        // The add row is taken to be second from last; a change to the picker's row order breaks
        // every second store().
        if (screen is AccountPickerFragment) clickRow(rows().size - 2)
        signUp(email, "secret123", name, phone)
        // With a phone, its SMS code follows the email code.
        if (phone.isNotEmpty()) enterCode(phone)
        click(R.id.okBtn)
    }

    protected fun manage() = open { startManageAccount(host, 1, locale, preparation) }

    /** The shown list's rows, laid out. */
    protected fun rows(): List<View> = find<RecyclerView>(R.id.pickerRV).run {
        // Without an explicit measure and layout the list has no children. Rows below 4000 px are
        // not laid out, so they are not returned.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }
    }

    protected fun clickRow(row: Int) {
        rows()[row].performClick()
        idle()
    }

    protected fun clickIn(row: Int, id: Int) {
        rows()[row].findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Null when no dialog with that tag is attached.
     */
    protected fun dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Presses a button of the dialog shown now under that tag. */
    protected fun clickInDialog(tag: String, id: Int) {
        // Fails with a null error if that dialog is not shown.
        dialog(tag)!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    /** Presses a button of the confirm dialog shown now. */
    protected fun answerDialog(id: Int) = clickInDialog("SSODialog", id)

    /**
     * Null when the field shows no error.
     */
    protected fun error(layoutId: Int) = find<TextInputLayout>(layoutId).error?.toString()

    protected fun back() {
        activity.onBackPressed()
        idle()
    }

    /** Hands the activity's result to SSOProvider.extractResult and returns the callbacks that fired. */
    protected fun extracted(data: Intent? = shadowOf(activity).resultIntent): List<String> {
        val fired = mutableListOf<String>()
        SSOProvider.provider.extractResult(data ?: Intent(), object : SimpleExtractCallBack() {
            override fun onNewToken(token: String) { fired += "onNewToken" }
            override fun onNeedToUpdateUserInfo() { fired += "onNeedToUpdateUserInfo" }
            override fun onSignedOutState() { fired += "onSignedOutState" }
            override fun onCanceled() { fired += "onCanceled" }
            override fun onError(userErrorTypes: UserErrorTypes, msg: String?) { fired += "onError" }
        })
        return fired
    }
}
