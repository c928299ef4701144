/*
 * Two Parcelable modes, INFO and EDIT, taken by ChangePhoneView.setMode.
 */
package com.altadex.oauth2ui.changePhone

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class EditMode : Parcelable {

    INFO,

    EDIT

}
