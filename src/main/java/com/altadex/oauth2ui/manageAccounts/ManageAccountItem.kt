/*
 * Row model: a user account plus its displayed name, email and flags.
 */
package com.altadex.oauth2ui.manageAccounts

import com.altadex.ssoauth2core.account.UserAccount

class ManageAccountItem(val userAccount:UserAccount, val name:String, val email:String, var isEnable:Boolean, var isCurrentAcc:Boolean = false)
