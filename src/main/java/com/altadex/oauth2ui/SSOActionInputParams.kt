/*
 * Common inputs for SSO actions: the calling activity, the locale and the result request code.
 */
package com.altadex.oauth2ui

import android.app.Activity

import java.util.Locale

open class SSOActionInputParams(val activity: Activity, val locale: Locale, val requestCode: Int = -1)
