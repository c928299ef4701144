/*
 * One picker row: an optional account, its texts, the row type, an icon resource and a tint flag.
 */
package com.altadex.oauth2ui.accountPicker

import com.altadex.ssoauth2core.account.UserAccount

class PickerItem(val userAccount: UserAccount?, val title : String?, val description : String?, val type : PickerItem.TYPE, val icon : Int, val enableTint : Boolean = true) {
    enum class TYPE{
        ACCOUNT, ADD, MANAGE
    }
}
