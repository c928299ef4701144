/*
 * Authorization action inputs, adding a delay that defaults to 0.
 */
package com.altadex.oauth2ui

import android.app.Activity

import java.util.Locale

class SSOAuthActionInputParams(
    activity: Activity, locale: Locale, requestCode: Int = -1, val delay: Long = 0
) : SSOActionInputParams(activity, locale, requestCode)
