/*
 * Screen for the migration step. newInstance stores the email in the arguments,
 * onInternalViewCreated puts it into the input field, and the continue button sends the field's
 * text to MigratePresenter. From onStart the presenter watches that field and answers through
 * buttonIsReady and onError. All visible texts are looked up as ResourceProvider keys.
 */
package com.altadex.oauth2ui.migrate

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.view.View
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.oauth2ui.custom.HintTextInputLayout
import com.altadex.oauth2ui.misc.KeyboardUtil
import com.altadex.oauth2ui.style.SSOButton
import com.altadex.oauth2ui.style.SSOEditText

/**
 * Migration screen: the account's email or phone, prefilled with the given email, starts the
 * password update of a migrated account.
 */
class MigrateSSOFragment : ToolbarFragment<AuthorizationFlow, MigrateView>(), MigrateView {

    companion object {
        private const val EMAIL_KEY = "email_key"

        /**
         * The email is kept in the arguments so it survives the fragment being recreated.
         */
        fun newInstance(email: String): MigrateSSOFragment = MigrateSSOFragment().apply {
            arguments = Bundle().apply { putString(EMAIL_KEY, email) }
        }
    }

    /**
     * Created together with this fragment instance; getPresenter returns it.
     */
    private val migratePresenter = MigratePresenter()

    override val provideContentResourceId: Int
        get() = R.layout.fragment_migrate

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE
        get() = NAVIGATION_ICONS_TYPE.BACK

    override fun getTitleText(): String = ResourceProvider.getValue("title_update_password")

    override fun getPresenter(): BasePresenter<AuthorizationFlow, MigrateView>? = migratePresenter

    override fun getTargetView(): View? = requireView().findViewById<SSOButton>(R.id.continueBtn)

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing email leaves the field empty.
        requireView().findViewById<SSOEditText>(R.id.contentEt).setText(arguments?.getString(EMAIL_KEY))
        requireView().findViewById<SSOButton>(R.id.continueBtn).setOnClickListener {
            KeyboardUtil.hideKeyboard(requireView())
            // The text is read at click time, so any edits to the prefilled email are included.
            migratePresenter.continueAction(requireView().findViewById<SSOEditText>(R.id.contentEt).text.toString())
        }
    }

    override fun setupLang() {
        requireView().findViewById<HintTextInputLayout>(R.id.contentTl).hint = ResourceProvider.getValue("input_mobile_or_email")
        requireView().findViewById<SSOButton>(R.id.continueBtn).text = ResourceProvider.getValue("button_continue")
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the presenter is given the field again each time the screen
        // comes back to the foreground.
        migratePresenter.provideInputs(requireView().findViewById(R.id.contentEt))
    }

    override fun buttonIsReady(valid: Boolean) {
        // The button is enabled only while the presenter reports the input as valid.
        requireView().findViewById<SSOButton>(R.id.continueBtn).isEnabled = valid
    }

    // msg is a text key; null becomes the empty key.
    override fun onError(msg: String?) {
        // By HintTextInputLayout's default, the error stays shown until the user types in the
        // field again.
        requireView().findViewById<HintTextInputLayout>(R.id.contentTl).setErrorHint(ResourceProvider.getValue(msg.orEmpty()))
    }
}
