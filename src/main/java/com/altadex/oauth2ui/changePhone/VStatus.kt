/*
 * Two-state verification status, parcelable so it can travel in bundles.
 */
package com.altadex.oauth2ui.changePhone

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class VStatus : Parcelable {
    VERIFIED,
    UNVERIFIED
}
