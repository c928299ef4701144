/*
 * Lists the back-press targets that the authorization flow controller chooses between.
 */
package com.altadex.oauth2ui.aauthorization

enum class BackScreen {
    SIGN_IN, ACCOUNT_PICKER, NEED_SELECT_ACCOUNT, DEFAULT, ClOSE
}
