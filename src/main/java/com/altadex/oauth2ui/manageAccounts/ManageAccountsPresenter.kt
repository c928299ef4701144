/*
 * Loads the stored accounts into row items, puts the current visible account first, and handles
 * the two row actions. Turning a switch off and removing an account each ask for confirmation
 * first. The item involved is kept in a field, and the request code tells onDialogConfirm or
 * onDialogCancel which action to carry out. Turning a switch on is applied at once through
 * updateAccount, and a confirmed removal reloads the list through initialize once the account
 * worker reports success.
 */
package com.altadex.oauth2ui.manageAccounts

import android.os.Bundle

import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.ssoauth2core.account.SaveAccountCallBack
import com.altadex.ssoauth2core.account.UserAccount

class ManageAccountsPresenter: BasePresenter<AuthorizationFlow, ManageAccountsView>() {

    /**
     * The same instance is handed to the view, so clearing and refilling it also changes the
     * adapter's list ahead of the notifyList call.
     */
    private val manageAccountItemsList: MutableList<ManageAccountItem> = mutableListOf()
    /**
     * Items waiting for a dialog answer; each is overwritten by the next action of its kind.
     */
    private var removableAccount: ManageAccountItem? = null
    private var checkableAccount: ManageAccountItem? = null

    companion object {
        /**
         * Request codes that tell the dialog callbacks which confirmation was answered.
         */
        private const val UNCHECK_ACCOUNT_CONFIRM_CODE = 1
        private const val DELETE_ACCOUNT_CONFIRM_CODE = 2
    }

    override fun onOopsRetryAction(requestCode: Int) {
    }

    override fun onOopsClosedAction(requestCode: Int) {

    }


    /**
     * Rebuilds from scratch on every call, so a refresh after a removal never duplicates rows.
     * With no accounts it hands control to the flow controller and leaves the view untouched.
     * Example: accounts B, A (current, visible), C give rows A, B, C. If A is hidden, it stays in
     * place as B, A, C with isCurrentAcc false.
     */
    fun initialize() {
        manageAccountItemsList.clear()
        val currentAccEmail = ssoClient.userAccountWorker.currentEmail
        val loggedInAccountList: List<UserAccount> = ssoClient.userAccountWorker.allAccounts
        if (loggedInAccountList.isEmpty()) {
            flowController.manageAccountsEmptyListAction()
            return
        }
        loggedInAccountList.forEach {
            // The current visible account goes to the top of the list
            if (it.email == currentAccEmail && it.isVisible) {
                // A null name is shown as an empty string.
                val itemName = it.name ?: ""
                val manageAccountItem = ManageAccountItem(it, itemName, it.email, it.isVisible, true)
                manageAccountItemsList.add(0, manageAccountItem)
            } else {
                val itemName = it.name ?: ""
                val manageAccountItem = ManageAccountItem(it, itemName, it.email, it.isVisible, false)
                manageAccountItemsList.add(manageAccountItem)
            }

        }

        view?.notifyList(manageAccountItemsList)


    }

    /**
     * Switching off only records the item and asks for confirmation; the account is changed when
     * the dialog is confirmed.
     */
    fun onCheckedChange(manageAccountItem: ManageAccountItem, isEnable: Boolean) {
        checkableAccount = manageAccountItem
        if (!isEnable) {
            showConfirmDialog("Are you sure \nyou want to sign out\nfrom Tupac lives?", mainAction = "button_remove", reqCode = UNCHECK_ACCOUNT_CONFIRM_CODE, secondaryAction = "button_cancel")
        } else {
            updateAccount()
        }
    }

    fun onRemoveClick(manageAccountItem: ManageAccountItem) {
        removableAccount = manageAccountItem
        showConfirmDialog("By continuing you will\nremove this account from \nthis device only.\nTo use it again you will have to \nadd a new account.", mainAction = "button_remove", reqCode = DELETE_ACCOUNT_CONFIRM_CODE, secondaryAction = "button_cancel")
    }

    /**
     * Copies the row's isEnable into the account's isVisible. Hiding the current account clears
     * isCurrentAcc, so the redrawn row shows the plain avatar. The row is redrawn, and then the
     * account is passed to the worker to save.
     */
    private fun updateAccount() {
        checkableAccount?.let {
            it.userAccount.isVisible = it.isEnable
            if(ssoClient.userAccountWorker.currentEmail == it.email && !it.userAccount.isVisible){
                it.isCurrentAcc = false
            }
            view?.updateItem(checkableAccount)
            ssoClient.userAccountWorker.updateAccountWithCheckedChange(it.userAccount)
        }

    }

    override fun onDialogConfirm(reqCode: Int, bundle: Bundle?) {
        when (reqCode) {
            UNCHECK_ACCOUNT_CONFIRM_CODE -> {
                updateAccount()
            }
            DELETE_ACCOUNT_CONFIRM_CODE -> {
                removableAccount?.let {
                    // Only success triggers initialize, which rereads all accounts; on error the
                    // list is left as it was.
                    ssoClient.userAccountWorker.removeAccount(it.userAccount, object : SaveAccountCallBack() {
                        override fun onUpdateAccountSuccess() {
                            initialize()
                        }

                        override fun onUpdateAccountError() {
                        }
                    })
                }
            }

        }
    }

    /**
     * Cancelling a switch-off sets isEnable back to true and redraws the row, so the switch flips
     * back on, since the adapter already wrote false into the item. Cancelling a removal needs
     * nothing, because nothing changed.
     */
    override fun onDialogCancel(reqCode: Int, bundle: Bundle?) {
        when (reqCode) {
            UNCHECK_ACCOUNT_CONFIRM_CODE -> {
                view?.let {
                    checkableAccount?.isEnable = true
                    it.updateItem(checkableAccount)
                }
            }
        }
    }
}
