/*
 * Calls the presenter makes to redraw the account list or one row.
 */
package com.altadex.oauth2ui.manageAccounts

import com.altadex.oauth2ui.common.BaseView

interface ManageAccountsView: BaseView {
    fun notifyList(manageAccountItemsList: List<ManageAccountItem>)
    fun updateItem(checkableAccount: ManageAccountItem?)
}
