/*
 * Two-valued enum separating ACCOUNT_SETTINGS from DEFAULT; it declares no fields or behavior.
 */
package com.altadex.oauth2ui.account

public enum class BackScreen {
    ACCOUNT_SETTINGS,
    DEFAULT
}
