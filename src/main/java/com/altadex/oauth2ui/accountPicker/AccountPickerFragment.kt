/*
 * Lists the user's accounts in a RecyclerView and sends every user action (account tap, add,
 * manage, banner tap) to AccountPickerPresenter, which answers through notifyList with the items
 * to show. The view must create the adapter before it asks the presenter to initialize, so that
 * the first list has somewhere to go. The closable argument set by newInstance decides which
 * toolbar navigation icon is shown.
 */
package com.altadex.oauth2ui.accountPicker

import am.altadex.resourcecore.ResourceProvider
import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE
import android.os.Bundle
import android.view.View
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment
import com.altadex.ssoauth2core.account.UserAccount
import kotlinx.android.synthetic.main.fragment_account_picker.*

class AccountPickerFragment : ToolbarFragment<AuthorizationFlow, AccountPickerView>(),
    AccountPickerView, PickerAdapter.PickerClickListener, View.OnClickListener {

    companion object {

        /**
         * preventClose is stored under CLOSABLE_KEY; getNavigationIconType later reads it back to
         * pick the icon.
         */
        fun newInstance(preventClose: Boolean = false): AccountPickerFragment = AccountPickerFragment().apply {
            arguments = Bundle().apply { putBoolean(CLOSABLE_KEY, preventClose) }
        }

        const val CLOSABLE_KEY = "closeKey"
    }

    private val accountPickerPresenter: AccountPickerPresenter = AccountPickerPresenter()

    private var adapter: PickerAdapter? = null
    override val provideContentResourceId: Int
        get() = R.layout.fragment_account_picker
    override fun getPresenter(): BasePresenter<AuthorizationFlow, AccountPickerView>? = accountPickerPresenter
    override val getNavigationIconType: NAVIGATION_ICONS_TYPE
        get() = arguments?.getBoolean(CLOSABLE_KEY)?.let {
            if (it) NAVIGATION_ICONS_TYPE.EMPTY else NAVIGATION_ICONS_TYPE.CLOSE
        } ?: NAVIGATION_ICONS_TYPE.CLOSE

    override fun canScrollParent(): Boolean {
        return false
    }

    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is set up before initialize() on purpose. Otherwise a list pushed back
        // during initialization would meet a null adapter and be dropped silently.
        setupRecyclerView()
        bannerView.setOnClickListener(this)
        accountPickerPresenter.initialize()
    }

    override fun setupLang() {
        accountTitleTv.text = ResourceProvider.getValue("title_choose_account")
    }

    private fun setupRecyclerView() {
        adapter = PickerAdapter(mOnClickListener = this)
        pickerRV.adapter = adapter
    }

    // The adapter's whole list is swapped for the new one and then fully redrawn. If the adapter
    // is null, the items are ignored.
    override fun notifyList(pickerItemsList: ArrayList<PickerItem>) {
        adapter?.let {
            it.mLoggedInAccountsList = pickerItemsList
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onAccountClick(userAccount: UserAccount, position: Int) {
        accountPickerPresenter.authorize(userAccount)
    }

    override fun onAddAccountClick() {
        accountPickerPresenter.onAddAccountClick()
    }

    override fun onManageAccountClick() {
        accountPickerPresenter.onManageAccountClick()
    }

    override fun onClick(v: View?) {
        // Only taps on the banner are handled here; clicks from any other view reaching this
        // listener are ignored.
        if (v == bannerView) {
            accountPickerPresenter.onBannerAction()
        }
    }
}
