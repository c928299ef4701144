/*
 * String helpers classify input as email or phone and group phone digits with spaces. An ImageView
 * helper loads a per-app banner image with Glide.
 */
package com.altadex.oauth2ui.misc

import am.altadex.resourcecore.ResourceProvider
import android.text.TextUtils
import android.util.Patterns
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.altadex.oauth2ui.SSOProvider

fun String.isEmail(): Boolean = !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
/**
 * Beyond the platform pattern, only lengths 9 or 12 count as a phone.
 */
fun String.isPhone(): Boolean = !TextUtils.isEmpty(this) && Patterns.PHONE.matcher(this).matches() && (this.length == 12 || this.length == 9)

/**
 * Email is tested first, so a string matching both is EMAIL; null means neither.
 */
fun getContentType(string: String): Utils.ContentType? {
    return when {
        string.isEmail() -> Utils.ContentType.EMAIL
        string.isPhone() -> Utils.ContentType.PHONE
        else -> null
    }
}

fun String.formatMobile(): String {
    var phone = this

    // A leading 00 becomes +, so 0011122233344 turns into +11122233344 and can pass the 12-length
    // check.
    if (phone.startsWith("00")) {
        phone = phone.replaceFirst("00", "+")
    }

    return if (phone.isPhone() && phone.length == 12) {
        val sb = StringBuilder(phone)

        // The inserts go right to left, so earlier offsets stay valid: +11122233344 becomes +111
        // 22 233 344.
        sb.insert(phone.length - 3, " ")
            .insert(phone.length - 6, " ")
            .insert(phone.length - 8, " ")
            .toString()
    } else if (phone.isPhone() && phone.length == 9) {
        // For 9 characters the same steps turn 111222333 into 111 222 333.
        val sb = StringBuilder(phone)

        sb.insert(phone.length - 3, " ")
            .insert(phone.length - 6, " ")
            .toString()
    } else phone
}

fun ImageView.loadBannerIcon() {
    val appName = SSOProvider.provider.ssoClient.appName
    // The key is the client's appName followed by _banner_url; a missing item hands Glide a null
    // URL.
    val item = ResourceProvider.getImage("${appName}_banner_url")

    Glide.with(context)
        .load(item?.imgDownloadUrl)
        .into(this)
}
