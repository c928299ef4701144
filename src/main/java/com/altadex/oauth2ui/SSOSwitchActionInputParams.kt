/*
 * Account-switch action inputs, adding a required UserAccountItem to the shared activity, locale
 * and request code.
 */
package com.altadex.oauth2ui

import android.app.Activity

import com.altadex.ssoauth2core.account.UserAccountItem

import java.util.Locale

class SSOSwitchActionInputParams(
    activity: Activity, locale: Locale, requestCode: Int = -1, val userAccountItem: UserAccountItem
) : SSOActionInputParams(activity, locale, requestCode)
