/*
 * Screen hosting the account list. It wires a RecyclerView to the adapter, starts the presenter
 * once the view exists, and passes the adapter's row callbacks straight to the presenter. The
 * presenter pushes results back through notifyList, which replaces the whole list, or updateItem,
 * which refreshes one row. The adapter is created lazily with an empty list, so no rows show until
 * notifyList is called.
 */
package com.altadex.oauth2ui.manageAccounts

import am.upay.android.toolbar.NAVIGATION_ICONS_TYPE

import android.os.Bundle
import android.view.View

import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.ToolbarFragment

import am.altadex.resourcecore.ResourceProvider

import kotlinx.android.synthetic.main.fragment_manage_accounts.*

class ManageAccountsFragment : ToolbarFragment<AuthorizationFlow, ManageAccountsView>(), ManageAccountsView, AdapterListener {

    // One presenter per fragment instance, handed to the base class through getPresenter.
    private val manageAccountsPresenter = ManageAccountsPresenter()
    private val manageAccountAdapter: ManageAccountsAdapter by lazy { ManageAccountsAdapter(emptyList(), this) }

    override val provideContentResourceId: Int get() = R.layout.fragment_manage_accounts

    override val getNavigationIconType: NAVIGATION_ICONS_TYPE get() = NAVIGATION_ICONS_TYPE.BACK

    override fun getPresenter(): BasePresenter<AuthorizationFlow, ManageAccountsView> = manageAccountsPresenter

    override fun getTitleText(): String = ResourceProvider.getValue("title_manage_accounts")

    companion object {
        fun newInstance(): ManageAccountsFragment {
            return ManageAccountsFragment()
        }
    }

    // The adapter is attached before initialize, so a list the presenter pushes during initialize
    // lands in an adapter already set on the RecyclerView.
    override fun onInternalViewCreated(view: View, savedInstanceState: Bundle?) {
        pickerRV.adapter = manageAccountAdapter
        manageAccountsPresenter.initialize()
    }

    override fun setupLang() {

    }

    // Replaces the adapter's list by reference and redraws every row; the presenter passes its own
    // mutable list, so both end up sharing one instance.
    override fun notifyList(manageAccountItemsList: List<ManageAccountItem>) {
        manageAccountAdapter.mLoggedInAccountsList = manageAccountItemsList
        manageAccountAdapter.notifyDataSetChanged()
    }

    override fun updateItem(checkableAccount: ManageAccountItem?) {
        // indexOf relies on equals, which ManageAccountItem does not override, so the row is found
        // only when the very same instance is in the list.
        val position = manageAccountAdapter.mLoggedInAccountsList.indexOf(checkableAccount)
        manageAccountAdapter.notifyItemChanged(position)
    }

    override fun onRemoveClick(manageAccountItem: ManageAccountItem) {
        manageAccountsPresenter.onRemoveClick(manageAccountItem)
    }

    override fun onCheckedChange(manageAccountItem: ManageAccountItem, state: Boolean) {
        manageAccountsPresenter.onCheckedChange(manageAccountItem, state)
    }

}
