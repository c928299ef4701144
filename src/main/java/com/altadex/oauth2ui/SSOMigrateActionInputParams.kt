/*
 * Migration action inputs, which add a required email to the shared fields.
 */
package com.altadex.oauth2ui

import android.app.Activity

import java.util.Locale

class SSOMigrateActionInputParams(
    activity: Activity, locale: Locale, requestCode: Int = -1, val email: String
) : SSOActionInputParams(activity, locale, requestCode)
