/*
 * Parcelable choice between a back and a close navigation action.
 */
package com.altadex.oauth2ui.setphone

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class CloseMode : Parcelable {
    BACK,
    CLOSE
}
