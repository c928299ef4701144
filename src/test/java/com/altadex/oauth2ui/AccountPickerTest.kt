package com.altadex.oauth2ui

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.altadex.oauth2ui.accountPicker.AccountPickerFragment
import com.altadex.oauth2ui.manageAccounts.ManageAccountsFragment
import com.altadex.oauth2ui.signup.SignUpFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Hosts whose users were stored by the library's own sign-up, with the list screens' rows at hand. */
abstract class StoredAccountsTest : HostAppTest() {

    /** Signs a new user up from a host's authorization (through the picker's add row once accounts exist). */
    protected fun store(email: String, name: String, phone: String = "") {
        authorize()
        if (screen is AccountPickerFragment) rows()[rows().size - 2].performClick().also { idle() }
        signUp(email, "secret123", name, phone)
        if (phone.isNotEmpty()) enterCode(phone)
        click(R.id.okBtn)
    }

    protected fun manage() = open { startManageAccount(host, 1, locale, preparation) }

    /** The shown list's rows, laid out. */
    protected fun rows(): List<View> = find<RecyclerView>(R.id.pickerRV).run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }
    }

    protected fun texts(id: Int) = rows().map { it.findViewById<TextView>(id).text.toString() }

    protected fun clickIn(row: Int, id: Int) {
        rows()[row].findViewById<View>(id).performClick()
        idle()
    }

    /** Presses a button of the confirm dialog shown now. */
    protected fun answerDialog(id: Int) {
        (activity.supportFragmentManager.findFragmentByTag("SSODialog") as DialogFragment)
            .requireView().findViewById<View>(id).performClick()
        idle()
    }

    protected fun back() {
        activity.onBackPressed()
        idle()
    }

    protected fun visible(email: String) = client.userAccountWorker.allAccounts.single { it.email == email }.isVisible
}

class AccountPickerTest : StoredAccountsTest() {

    @Test
    fun pickingAStoredAccountSignsInWithIt() {
        store("ann@example.com", "Ann")
        store("bob@example.com", "Bob")
        authorize()
        assertEquals(listOf("Bob", "Ann"), texts(R.id.titleTv).take(2))
        rows()[1].performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo"), extracted())
        assertEquals("ann@example.com", client.userAccountWorker.currentEmail)
    }

    @Test
    fun addAccountRowLeadsToSignUp() {
        store("ann@example.com", "Ann")
        open { startAddNewAccount(host, 1, locale, preparation) }
        rows()[1].performClick()
        idle()
        assertTrue(screen is SignUpFragment)
        signUp("bob@example.com", "secret123", "Bob")
        click(R.id.okBtn)
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo"), extracted())
        assertEquals(listOf("ann@example.com", "bob@example.com"), client.userAccountWorker.allAccounts.map { it.email })
    }

    @Test
    fun hiddenCurrentAccountLosesThePickersTopAfterManageAccounts() {
        store("ann@example.com", "Ann")
        store("bob@example.com", "Bob")
        authorize()
        rows().last().performClick()
        idle()
        assertTrue(screen is ManageAccountsFragment)
        clickIn(0, R.id.isEnableSwitch)
        answerDialog(R.id.actionBtn)
        back()
        assertTrue(screen is AccountPickerFragment)
        assertEquals(listOf("Ann", "Bob"), texts(R.id.titleTv).take(2))
    }
}
