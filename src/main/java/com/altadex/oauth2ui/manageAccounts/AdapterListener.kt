/*
 * Callbacks from an account row: remove tapped, or switch toggled.
 */
package com.altadex.oauth2ui.manageAccounts

interface AdapterListener {
    fun onRemoveClick(manageAccountItem: ManageAccountItem)

    fun onCheckedChange(manageAccountItem: ManageAccountItem, state: Boolean)
}
